/*
 * Declares an interface with no methods; implementing it requires nothing.
 */
package launch;

public interface LaunchContext {
}
