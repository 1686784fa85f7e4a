/*
 * Drives the plugin's recoveryBridge command on a freshly built MainActivity and reads each reply
 * through Answer. Before each test, start installs DeviceKeyStore, brings the activity to a
 * focused, resumed state and marks the active network as unmetered Wi-Fi with internet; only then
 * do bridge calls run. bridge wraps an operation and its payload into one invoke and waits for the
 * reply, so each call finishes before the next begins. Every refusal these tests check comes back
 * as the same "Recovery unavailable." error.
 */
package app.welvano.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Base64;

import app.tauri.plugin.JSObject;
import app.welvano.Answer;
import app.welvano.merchant.MainActivity;
import com.sun.net.httpserver.HttpsServer;
import devicekeystore.DeviceKeyStore;
import recoveryservice.RecoveryService;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class RecoveryBridgeTest {
    private static final String ORIGIN = "https://kioo-demo.supabase.co";
    private ActivityController<MainActivity> controller;
    /**
     * Read from the clock when each test instance is made; the offsets added below keep the
     * session tests on distinct generation values.
     */
    private long generation = System.currentTimeMillis();

    @Before
    public void start() {
        DeviceKeyStore.install();
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        ConnectivityManager manager = controller.get().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        // The capabilities are attached to whichever network the shadow reports as active, so the
        // bridge sees an unmetered Wi-Fi link with internet.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
    }

    private Answer bridge(String operation, JSONObject payload) throws Exception {
        Answer answer = new Answer();
        // The payload travels as JSON text inside the outer object, so args has the form
        // {"operation":"seal","payload":"{...}"} rather than a nested object.
        String args = new JSONObject().put("operation", operation).put("payload", payload.toString()).toString();
        controller.get().plugin.recoveryBridge(answer.invoke(args));
        // await returns after the first reply or after five seconds; on a timeout, data and error
        // both stay null.
        return answer.await();
    }

    private JSONObject session(long generation) throws Exception {
        return new JSONObject().put("generation", generation).put("origin", ORIGIN).put("mobile", false);
    }

    @Test
    public void sealedMaterialOpensOnlyWithItsBinding() throws Exception {
        String material = Base64.encodeToString(new byte[96], Base64.NO_WRAP);
        // The whole seal reply is reused as the open payload, with the binding added back in.
        JSObject sealed = bridge("seal", new JSONObject().put("material", material).put("binding", "shop-1")).data;
        JSONObject open = new JSONObject(sealed.toString()).put("binding", "shop-1");
        assertEquals(material, bridge("open", open).data.getString("material"));
        // put changes open in place, so this opens the same sealed reply under a different
        // binding.
        assertEquals("Recovery unavailable.", bridge("open", open.put("binding", "shop-2")).error);
    }

    @Test
    public void aSessionLivesFromBeginUntilCancelOrTheActivityGoes() throws Exception {
        JSONObject check = new JSONObject().put("generation", generation);
        // An origin that merely starts with ORIGIN and carries a further host suffix is refused.
        assertEquals("Recovery unavailable.", bridge("begin", session(generation).put("origin", ORIGIN + ".example.net")).error);
        assertNull(bridge("begin", session(generation)).error);
        assertNull(bridge("check", check).error);
        // A second begin while a session is live fails, even with the same generation.
        assertEquals("Recovery unavailable.", bridge("begin", session(generation)).error);
        assertNull(bridge("cancel", check).error);
        // After cancel, check on that generation no longer passes.
        assertEquals("Recovery unavailable.", bridge("check", check).error);

        assertNull(bridge("begin", session(generation + 1)).error);
        controller.pause().stop().destroy();
        // Destroying the activity leaves RecoveryCustody with no current session.
        assertNull(RecoveryCustody.INSTANCE.getSession().current);
    }

    @Test
    public void httpPostsToTheRecoveryServiceAndHandsBackItsAnswer() throws Exception {
        // Starts a local HTTPS recovery service on port 443, using the keystore path from the
        // recovery.keys system property.
        HttpsServer service = RecoveryService.start(new InetSocketAddress("127.0.0.1", 443), System.getProperty("recovery.keys"),
                "changeit".toCharArray());
        try {
            assertNull(bridge("begin", session(generation + 2)).error);
            JSONObject call = new JSONObject().put("generation", generation + 2).put("origin", ORIGIN)
                    .put("path", "/auth/v1/otp").put("apiKey", "anon-key").put("token", "user-token")
                    .put("body", new JSONObject().put("phone", "+254700000001"));
            // The service's reply echoes the headers and body it received, which the following
            // asserts read.
            JSObject answer = bridge("http", call).data;
            assertEquals("anon-key", answer.getString("apikey"));
            assertEquals("Bearer user-token", answer.getString("authorization"));
            assertEquals("+254700000001", answer.getJSONObject("received").getString("phone"));
            // call is edited in place; only the path changes here.
            assertEquals("Recovery unavailable.", bridge("http", call.put("path", "/auth/v1/admin")).error);
            call.put("path", "/auth/v1/otp").put("body", new JSONObject().put("phone", new String(new char[16001])));
            // A body holding a 16001-character string is refused.
            assertEquals("Recovery unavailable.", bridge("http", call).error);
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            service.stop(0);
        }
    }
}
