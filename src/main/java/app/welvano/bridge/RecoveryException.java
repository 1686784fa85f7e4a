/*
 * Checked exception whose reason sits in a field; getMessage() returns null.
 */
package app.welvano.bridge;

public final class RecoveryException extends Exception {

    public final String reason;

    public RecoveryException(String reason) {
        this.reason = reason;
    }
}
