/*
 * Declares an interface with no methods, so implementing it adds nothing.
 */
package result;

public interface ImmediateResult {
}
