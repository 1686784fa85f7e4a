/*
 * Ends a location request that got no fix in time; DeviceTask posts it for 15 seconds later. It
 * does nothing if the shared finished flag is already set by a fix or a failure. Otherwise it sets
 * the flag, unregisters the listener read from listenerHolder and passes the manual-pin message to
 * invoke.b.
 */
package app.welvano.bridge;

import android.location.LocationManager;

import app.tauri.plugin.Invoke;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class LocationTimeout implements Runnable {
    public final Ref.BooleanRef finishedFlag;
    public final LocationManager locationManager;
    /**
     * Read when run rather than at construction, because the listener is created after this
     * object.
     */
    public final Ref.ObjectRef listenerHolder;
    public final Invoke invoke;

    public LocationTimeout(Ref.BooleanRef locationFinishedFlag, LocationManager locationManager, Ref.ObjectRef listenerHolder, Invoke invoke) {
        this.finishedFlag = locationFinishedFlag;
        this.locationManager = locationManager;
        this.listenerHolder = listenerHolder;
        this.invoke = invoke;
    }

    @Override
    public final void run() {
        Ref.BooleanRef locationFinishedFlag = this.finishedFlag;
        if (locationFinishedFlag.element) {
            return;
        }
        locationFinishedFlag.element = true;
        GpsListener listener = (GpsListener) this.listenerHolder.element;
        if (listener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listener");
            throw null;
        }
        this.locationManager.removeUpdates(listener);
        this.invoke.b("GPS unavailable. Place the pin manually.");
    }
}
