/*
 * Immutable value for one stored message; receivedAt uses the same millisecond scale as
 * System.currentTimeMillis, against which expiry is measured.
 */
package app.welvano.bridge;

public final class StoredSms {

    public final String id;

    public final String sender;

    public final String body;

    public final long receivedAt;

    public StoredSms(String id, String sender, String body, long receivedAt) {
        this.id = id;
        this.sender = sender;
        this.body = body;
        this.receivedAt = receivedAt;
    }
}
