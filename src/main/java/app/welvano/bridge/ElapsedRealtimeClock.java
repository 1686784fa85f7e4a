/*
 * Kotlin zero-argument function that returns SystemClock.elapsedRealtime(), boxed as a Long,
 * shared through one static instance so RecoveryClient can read a clock that counts from boot and
 * never goes backwards.
 */
package app.welvano.bridge;

import android.os.SystemClock;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ElapsedRealtimeClock extends Lambda implements Function0 {
    public static final ElapsedRealtimeClock elapsedClock;

    @Override
    public final Object invoke() {
        return SystemClock.elapsedRealtime();
    }

    public ElapsedRealtimeClock(int arity) {
        super(arity);
    }

    static {
        elapsedClock = new ElapsedRealtimeClock(0);
    }
}
