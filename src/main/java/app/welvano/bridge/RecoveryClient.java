/*
 * Sends short HTTPS POSTs to a Supabase origin on behalf of one numbered recovery operation at a
 * time. begin opens an operation with a strictly higher generation and a five-minute deadline.
 * postJson sends one JSON body to an allowlisted path and returns at most 32768 response bytes,
 * and expire ends the operation. All shared state sits behind one lock, ensureAlive is rechecked
 * between most steps, and connections are disconnected outside the lock.
 */
package app.welvano.bridge;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import photo.PhotoPicker;

public final class RecoveryClient {
    /**
     * Opens an HttpsURLConnection for a URL; postJson calls it outside the lock.
     */
    public final Function1 policy;
    public final Function0 clock;
    public final Object lock;
    /**
     * Only one operation is active at a time: begin replaces it and expire clears it.
     */
    public Operation current;
    /**
     * Highest generation seen by begin or expire; begin rejects anything not above it, so a
     * generation cannot be reused even after expiry.
     */
    public long latestGeneration;

    public RecoveryClient() {
        super();
        this.policy = ProbeFunction.openHttps;
        this.clock = ElapsedRealtimeClock.elapsedClock;
        this.lock = new Object();
    }

    public final void begin(final long generation, final String origin, final boolean mobile) {
        final Pattern pattern = Pattern.compile("https://[a-z0-9-]+\\.supabase\\.co");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        if (pattern.matcher(origin).matches()) {
            Object current = this.lock;
            synchronized (current) {
                // Strictly increasing: after begin(5), both begin(5) and begin(4) throw, while
                // begin(6) succeeds.
                if (generation <= this.latestGeneration) throw new IllegalArgumentException("Failed requirement.");
                this.latestGeneration = generation;
                final Operation current2 = this.current;
                this.current = new Operation(generation, origin, mobile, ((Number)(this.clock.invoke())).longValue() + 300000L);
                // The variable is reused to carry the old connection out of the synchronized
                // block, so disconnect runs without holding the lock.
                current = ((current2 != null) ? current2.request : null);
            }
            if (current != null) {
                ((HttpsURLConnection)current).disconnect();
            }
            // If the network check already fails, the new operation is expired at once and begin
            // throws.
            this.ensureAlive(generation);
            return;
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    public final void expire(final long generation) {
        final Operation current;
        HttpsURLConnection instance = null;
        final Object lock = this.lock;
        synchronized (lock) {
            // Raising latestGeneration means a later begin with this generation or lower is
            // refused, even if no operation was active.
            this.latestGeneration = Math.max(this.latestGeneration, generation);
            current = this.current;
            long currentGeneration;
            if (current != null) {
                currentGeneration = current.generation;
            } else {
                // With no current operation, Long.MAX_VALUE makes the comparison fail unless
                // generation is itself Long.MAX_VALUE, and either way nothing is disconnected.
                currentGeneration = Long.MAX_VALUE;
            }
            // Clears the operation only at or below the given generation: expire(3) ends operation
            // 3 or 2 but leaves operation 4 running.
            if (currentGeneration <= generation) {
                this.current = null;
                if (current != null) {
                    instance = current.request;
                }
            }
        }
        if (instance != null) {
            instance.disconnect();
        }
    }

    public final void ensureAlive(final long generation) {
        final boolean alive;
        final Object lock = this.lock;
        synchronized (lock) {
            final Operation current = this.current;
            // Alive means: still the current operation with this generation, the clock before its
            // deadline, and the network check for its mobile flag passing.
            alive = current != null && current.generation == generation
                    && ((Number)(this.clock.invoke())).longValue() < current.deadline
                    && ((Boolean)ProbeFunction.networkReady.invoke(Boolean.valueOf(current.mobile))).booleanValue();
        }
        if (!alive) {
            // A failed check tears the operation down before throwing, so every later call for
            // this generation also fails.
            this.expire(generation);
            throw new IllegalStateException("Recovery unavailable");
        }
    }

    public final byte[] postJson(final long generation, final String origin, final String path, final String apiKey,
            final String accessToken, final byte[] body) throws IOException, IllegalAccessException,
            InvocationTargetException {
        // Only these three paths may be posted to; anything else is rejected before any network
        // work.
        if (!CollectionsKt.listOf(new String[]{"/functions/v1/merchant-recovery", "/auth/v1/otp", "/auth/v1/verify"}).contains(path)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Bodies over 16000 bytes are rejected; exactly 16000 is allowed.
        if (body.length > 16000) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        this.ensureAlive(generation);
        synchronized (this.lock) {
            final Operation current = this.current;
            // The origin must match the current operation and no request may be in flight, so one
            // operation carries at most one connection.
            if (!Intrinsics.areEqual((current != null) ? current.origin : null, origin)
                    || ((current != null) ? current.request : null) != null) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }
        // The connection is opened outside the lock, so the state is checked again below before it
        // is claimed.
        final HttpsURLConnection httpsURLConnection = (HttpsURLConnection)this.policy.invoke(new URL(origin + path));
        try {
            synchronized (this.lock) {
                final Operation current = this.current;
                // begin or expire may have run meanwhile; this re-check also compares the
                // generation, which the earlier block did not.
                if (current == null || current.generation != generation || !current.origin.equals(origin) || current.request != null) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // Claiming the slot lets begin and expire disconnect this connection from another
                // thread.
                current.request = httpsURLConnection;
            }
            this.ensureAlive(generation);
            // Redirects are not followed, so the request stays on the checked origin.
            httpsURLConnection.setInstanceFollowRedirects(false);
            httpsURLConnection.setConnectTimeout(10000);
            httpsURLConnection.setReadTimeout(10000);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setUseCaches(false);
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setRequestProperty("apikey", apiKey);
            // An empty token sends no Authorization header, leaving only the apikey header.
            if (accessToken.length() > 0) {
                httpsURLConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            httpsURLConnection.setFixedLengthStreamingMode(body.length);
            this.ensureAlive(generation);
            final OutputStream outputStream = httpsURLConnection.getOutputStream();
            try {
                this.ensureAlive(generation);
                outputStream.write(body);
                this.ensureAlive(generation);
            } catch (final Throwable t) {
                PhotoPicker.closeAndAddSuppressed(outputStream, t);
                throw t;
            }
            outputStream.close();
            final int responseCode = httpsURLConnection.getResponseCode();
            // Any status outside 200 to 299 fails: 204 passes, while 301 fails because redirects
            // are not followed.
            if (200 > responseCode || responseCode >= 300) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            this.ensureAlive(generation);
            // One byte beyond the 32768-byte limit, so an oversized response can be detected
            final byte[] buffer = new byte[32769];
            try {
                final InputStream inputStream = httpsURLConnection.getInputStream();
                int total = 0;
                try {
                    // Reads until end of stream or a full buffer: a 40000-byte response stops at
                    // 32769 bytes and is rejected below, while exactly 32768 bytes passes.
                    while (total < 32769) {
                        this.ensureAlive(generation);
                        final int read = inputStream.read(buffer, total, 32769 - total);
                        this.ensureAlive(generation);
                        if (read < 0) {
                            break;
                        }
                        total += read;
                    }
                } catch (final Throwable t) {
                    PhotoPicker.closeAndAddSuppressed(inputStream, t);
                    throw t;
                }
                PhotoPicker.closeAndAddSuppressed(inputStream, null);
                if (total > 32768) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                this.ensureAlive(generation);
                // Returns a copy trimmed to the bytes actually read.
                final byte[] result = Arrays.copyOf(buffer, total);
                Intrinsics.checkNotNullExpressionValue(result, "copyOf(...)");
                return result;
            } finally {
                // The buffer is zeroed on every exit, success or failure, so response bytes do not
                // remain in it.
                Arrays.fill(buffer, 0, 32769, (byte) 0);
            }
        } finally {
            synchronized (this.lock) {
                final Operation current = this.current;
                // Releases the slot only if it still holds this connection, since begin may
                // already have replaced the operation.
                if (current != null && current.request == httpsURLConnection) {
                    current.request = null;
                }
            }
            // Disconnects on success too; the caller receives only the returned bytes.
            httpsURLConnection.disconnect();
        }
    }
}
