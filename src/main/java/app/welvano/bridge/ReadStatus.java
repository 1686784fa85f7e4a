/*
 * Three outcomes for a read: success, over the size limit, or unreadable.
 */
package app.welvano.bridge;

public enum ReadStatus {
    OK(),
    TOO_LARGE(),
    UNREADABLE()
}
