/*
 * Declares an interface with no methods; implementing it adds no obligations.
 */
package request;

public interface RequestInput {
}
