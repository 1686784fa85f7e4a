/*
 * Tests the jobs MainActivity and its plugin do between the page and the window: passing page
 * messages to the Rust side, back presses, network events, window insets, screen orientation,
 * connection type, log tags and permission checks. Each test starts a fresh activity, and
 * page-facing results are read from the JavaScript the shadow web view last evaluated or from the
 * Answer handed to a command.
 */
package app.welvano.merchant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.ValueCallback;

import app.welvano.Answer;
import app.welvano.device.LocalDevicePlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class WindowJobsTest {
    private MainActivity activity;
    private LocalDevicePlugin plugin;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin = activity.plugin;
    }

    @Test
    public void pageMessagesReachTheCoreWithTheViewIdAndSource() {
        // The bridge is found under the name "ipc" that it was registered with on the web view.
        Ipc ipc = (Ipc) shadowOf(plugin.webView).getJavascriptInterface("ipc");
        int before = Rust.received.size();
        // A null message is dropped and never reaches the Rust side; only the ping is counted.
        ipc.postMessage(null);
        ipc.postMessage("{\"cmd\":\"ping\"}");
        assertEquals(before + 1, Rust.received.size());
        // Each message goes on as the web view id, the page origin and the raw JSON.
        assertArrayEquals(new Object[] {plugin.webView.getId(), "http://tauri.localhost", "{\"cmd\":\"ping\"}"},
                Rust.received.get(before));
    }

    @Test
    public void backPressGoesToThePageFirst() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The back press is first offered to the page as a kioo-back event; the activity waits for
        // the page's reply.
        assertTrue(shadowOf(plugin.webView).getLastEvaluatedJavascript().contains("'kioo-back'"));
        ValueCallback<String> page = shadowOf(plugin.webView).getLastEvaluatedJavascriptCallback();
        // "true" means the page handled the press, so the activity stays; "false" lets it finish.
        page.onReceiveValue("true");
        assertFalse(activity.isFinishing());
        page.onReceiveValue("false");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNetworkChangeIsToldToThePage() {
        // Losing the active network fires a kioo-network event that the page listens for.
        plugin.getNetworkWatcher().onLost(activity.getSystemService(ConnectivityManager.class).getActiveNetwork());
        assertEquals("window.dispatchEvent(new Event('kioo-network'))", shadowOf(plugin.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void theContentIsPaddedByBarsCutoutAndKeyboard() {
        View content = activity.findViewById(android.R.id.content);
        // Each inset type sits on a different side so the padding can be traced: cutout 30 on the
        // left, status bar 40 on top, keyboard 300 at the bottom.
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 40, 0, 0))
                .setInsets(WindowInsets.Type.displayCutout(), Insets.of(30, 0, 0, 0))
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300)).build();
        // The insets are consumed here, so child views do not pad for them again.
        assertSame(WindowInsets.CONSUMED, content.dispatchApplyWindowInsets(insets));
        assertEquals(30, content.getPaddingLeft());
        assertEquals(40, content.getPaddingTop());
        assertEquals(300, content.getPaddingBottom());
    }

    @Test
    public void screenOrientationLocksToLandscapeOrReleases() {
        Answer landscape = new Answer();
        plugin.screenOrientation(landscape.invoke("{\"mode\":\"landscape\"}"));
        // Landscape uses the sensor variant, which allows either landscape direction.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        plugin.screenOrientation(new Answer().invoke("{\"mode\":\"release\"}"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        Answer portrait = new Answer();
        plugin.screenOrientation(portrait.invoke("{\"mode\":\"portrait\"}"));
        // count 1 shows the landscape call was answered once; portrait is rejected outright.
        assertEquals(1, landscape.count);
        assertEquals("Screen rotation unavailable.", portrait.error);
    }

    /**
     * Gives the active network capabilities with one transport, plus NOT_METERED unless metered is
     * true, then returns the kind of connection the plugin reports.
     */
    private String connection(int transport, boolean metered) throws Exception {
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        if (!metered) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        }
        shadowOf(manager).setNetworkCapabilities(network, capabilities);
        Answer answer = new Answer();
        plugin.connection(answer.invoke("{}"));
        return answer.data.getString("connection");
    }

    @Test
    public void connectionTellsHowTheDeviceIsOnline() throws Exception {
        assertEquals("unmetered-wifi", connection(NetworkCapabilities.TRANSPORT_WIFI, false));
        // An unmetered Ethernet link is reported as unknown, not as Wi-Fi.
        assertEquals("unknown", connection(NetworkCapabilities.TRANSPORT_ETHERNET, false));
        // Cellular is reported as metered even when the capabilities say not metered.
        assertEquals("metered", connection(NetworkCapabilities.TRANSPORT_CELLULAR, false));
        assertEquals("metered", connection(NetworkCapabilities.TRANSPORT_WIFI, true));
        // With no active network info the plugin reports offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Answer offline = new Answer();
        plugin.connection(offline.invoke("{}"));
        assertEquals("offline", offline.data.getString("connection"));
    }

    @Test
    public void tagsAndPermissionChecks() {
        // With no parts the tag is just "Tauri"; parts are joined with slashes.
        assertEquals("Tauri", Logger.Companion.buildTag());
        assertEquals("Tauri/net/http", Logger.Companion.buildTag("net", "http"));
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // An empty permission list counts as held.
        assertTrue(PermissionHelper.hasPermissions(activity, new String[0]));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Every listed permission must be granted; coarse location alone is not enough.
        assertFalse(PermissionHelper.hasPermissions(activity, location));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(PermissionHelper.hasPermissions(activity, location));
    }
}
