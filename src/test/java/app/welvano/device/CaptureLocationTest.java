/*
 * Tests captureLocation against Robolectric's shadow LocationManager. Each test grants or
 * withholds location permissions, enables providers, starts a capture, feeds simulated fixes and
 * idles the main looper so queued callbacks run before the Answer is read. A capture answers once:
 * either with the latitude, longitude and accuracy of the fix it accepts, or with a message asking
 * for the pin to be placed by hand.
 */
package app.welvano.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.welvano.Answer;
import app.welvano.merchant.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class CaptureLocationTest {
    private MainActivity activity;
    private ShadowLocationManager locations;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        locations = shadowOf(activity.getSystemService(LocationManager.class));
    }

    /**
     * There is no await here: the answer is filled either by looper callbacks or by a reply given
     * during the call.
     */
    private Answer capture() {
        Answer answer = new Answer();
        activity.plugin.captureLocation(answer.invoke("{}"));
        return answer;
    }

    /**
     * Longitude and accuracy are fixed, so only the latitude shows which fix answered.
     */
    private static Location fix(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(36.8);
        location.setAccuracy(12f);
        return location;
    }

    @Test
    public void withCoarsePermissionTheNetworkGivesTheFirstFix() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Answer answer = capture();
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 9.0));
        // Trace: with coarse permission only, the GPS fix at 9.0 is passed over, the first network
        // fix at -1.29 answers, and the later -1.5 adds no second answer.
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -1.29));
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -1.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answer.count);
        assertEquals(-1.29, answer.data.getDouble("latitude"), 1e-9);
        assertEquals(36.8, answer.data.getDouble("longitude"), 1e-9);
        assertEquals(12.0, answer.data.getDouble("accuracy"), 1e-9);
    }

    @Test
    public void withFinePermissionGpsGivesTheFix() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Answer answer = capture();
        // With fine permission, the GPS fix itself answers.
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 9.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9.0, answer.data.getDouble("latitude"), 1e-9);
    }

    @Test
    public void aRefusedPermissionOrADisabledProviderMeansPlacingThePinByHand() {
        Answer refused = capture();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
        // -1 is PERMISSION_DENIED, given for both requested permissions.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1, -1});
        assertEquals("Location permission denied. Place the pin manually.", refused.error);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With permission granted but the network provider off, capture answers with the GPS
        // message straight away.
        assertEquals("GPS unavailable. Place the pin manually.", capture().error);
    }

    @Test
    public void noFixWithinFifteenSecondsTimesOutOnce() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Answer answer = capture();
        // At 14.9 seconds there is still no answer; another 200 ms passes the fifteen-second
        // limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14900));
        assertEquals(0, answer.count);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // A fix arriving after the timeout is ignored, so count stays 1 and the error remains.
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -1.29));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answer.count);
        assertEquals("GPS unavailable. Place the pin manually.", answer.error);
    }
}
