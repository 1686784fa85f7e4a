/*
 * Declares an interface with no methods; implementing it requires nothing.
 */
package source;

public interface SourceRequest {
}
