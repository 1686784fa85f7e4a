/*
 * Declares an interface with no methods; implementers have nothing to provide.
 */
package request;

public interface SourceInput {
}
