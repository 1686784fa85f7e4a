/*
 * Declares an interface with no methods, so implementers need provide nothing.
 */
package request;

public interface RequestContext {
}
