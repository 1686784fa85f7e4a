/*
 * Handles location updates for the single-fix request started by DeviceTask. The finished flag it
 * shares with LocationTimeout lets only one of them answer. The first fix sets the flag, cancels
 * the pending timeout, unregisters this listener and passes latitude, longitude and accuracy in
 * metres to invoke.d.
 */
package app.welvano.bridge;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class GpsListener implements LocationListener {
    public final Ref.BooleanRef finishedFlag;
    public final Handler handler;
    public final LocationTimeout timeout;
    public final LocationManager locationManager;
    public final Invoke invoke;

    public GpsListener(Ref.BooleanRef locationFinishedFlag, Handler handler, LocationTimeout locationTimeout, LocationManager locationManager, Invoke invoke) {
        this.finishedFlag = locationFinishedFlag;
        this.handler = handler;
        this.timeout = locationTimeout;
        this.locationManager = locationManager;
        this.invoke = invoke;
    }

    @Override
    public final void onLocationChanged(Location location) {
        Intrinsics.checkNotNullParameter(location, "location");
        Ref.BooleanRef locationFinishedFlag = this.finishedFlag;
        // Updates already queued before removeUpdates can still arrive, and the flag turns them
        // into no-ops.
        if (locationFinishedFlag.element) {
            return;
        }
        locationFinishedFlag.element = true;
        // Removing the timeout keeps it from sending the failure message after a fix was sent.
        this.handler.removeCallbacks(this.timeout);
        this.locationManager.removeUpdates(this);
        this.invoke.d(new JSObject().put("latitude", location.getLatitude()).put("longitude", location.getLongitude()).put("accuracy", Float.valueOf(location.getAccuracy())));
    }

    @Override
    public final void onProviderDisabled(String str) {
        Intrinsics.checkNotNullParameter(str, "provider");
    }

    @Override
    public final void onProviderEnabled(String str) {
        Intrinsics.checkNotNullParameter(str, "provider");
    }

    @Override
    public final void onStatusChanged(String str, int i, Bundle bundle) {
    }
}
