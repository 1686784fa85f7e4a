/*
 * Holds the state of one recovery operation: its generation number, the origin it may contact, the
 * mobile flag passed to the network check, an absolute deadline, and the in-flight HTTPS
 * connection if any. equals, hashCode and toString compare or print all five fields, including the
 * mutable request.
 */
package app.welvano.bridge;

import javax.net.ssl.HttpsURLConnection;

import kotlin.jvm.internal.Intrinsics;

public final class Operation {
    public final String origin;
    public final boolean mobile;
    /**
     * Milliseconds on the elapsed-realtime clock; RecoveryClient sets it to the start time plus
     * 300000, which is five minutes.
     */
    public final long deadline;
    /**
     * The only mutable field: RecoveryClient sets it while a POST is in flight and clears it
     * afterwards, so equality and hash of an operation change across a request.
     */
    public HttpsURLConnection request;
    public final long generation;

    public Operation(long generation, String origin, boolean mobile, long deadline) {
        super();
        this.generation = generation;
        this.origin = origin;
        this.mobile = mobile;
        this.deadline = deadline;
        this.request = null;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this != o) {
            if (!(o instanceof Operation)) {
                return false;
            }
            final Operation operation = (Operation)o;
            if (this.generation != operation.generation) {
                return false;
            }
            if (!Intrinsics.areEqual(this.origin, operation.origin)) {
                return false;
            }
            if (this.mobile != operation.mobile) {
                return false;
            }
            if (this.deadline != operation.deadline) {
                return false;
            }
            if (!Intrinsics.areEqual(this.request, operation.request)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int n = Long.hashCode(this.generation) * 31;
        // origin must be non-null here, because its hashCode is called directly.
        final int hashCode = this.origin.hashCode();
        final int hashCode2 = Boolean.hashCode(this.mobile);
        final int hashCode3 = Long.hashCode(this.deadline);
        final HttpsURLConnection request = this.request;
        // Standard 31-multiplier fold over the fields in declaration-independent order; a null
        // request contributes 0.
        return ((((n + hashCode) * 31 + hashCode2) * 31 + hashCode3) * 31 + ((request == null) ? 0 : request.hashCode()));
    }

    @Override
    public final String toString() {
        return "Operation(generation=" + this.generation + ", origin=" + this.origin + ", mobile=" + this.mobile
                + ", deadline=" + this.deadline + ", request=" + this.request + ")";
    }
}
