package app.welvano.bridge;

import android.location.LocationManager;

import app.tauri.plugin.Invoke;

/**
 * Fires after the location wait. It is a no-op if a fix or the error path has already finished the
 * request.
 */
public final class LocationTimeout implements Runnable {
    public final F1.h finishedFlag;
    public final LocationManager locationManager;
    public final F0.g_2 listenerHolder;
    public final Invoke invoke;

    public LocationTimeout(F1.h locationFinishedFlag, LocationManager locationManager, F0.g_2 listenerHolder, Invoke invoke) {
        this.finishedFlag = locationFinishedFlag;
        this.locationManager = locationManager;
        this.listenerHolder = listenerHolder;
        this.invoke = invoke;
    }

    @Override
    public final void run() {
        F1.h locationFinishedFlag = this.finishedFlag;
        if (locationFinishedFlag.d) {
            return;
        }
        // Set before removing updates, so a fix delivered during cleanup cannot also answer.
        locationFinishedFlag.d = true;
        GpsListener listener = (GpsListener) this.listenerHolder.e;
        if (listener == null) {
            F1.e_2.g("listener");
            throw null;
        }
        this.locationManager.removeUpdates(listener);
        this.invoke.b("GPS unavailable. Place the pin manually.");
    }
}
