/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package request;

public interface RequestResult {
}
