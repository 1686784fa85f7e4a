/*
 * Enum with one constant, DONE, so every value of it is DONE or null.
 */
package values;

public enum CopyResult {
    DONE
}
