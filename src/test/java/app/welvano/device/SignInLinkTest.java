/*
 * Tests the sign-in link commands for the three providers, in both directions. The open commands
 * must start a browser view only for the exact authorization link each provider expects, and they
 * report a missing browser as an error. A redirect delivered to the running activity as a new
 * intent must fire a page event, then be handed to the page once through the matching link
 * command, with its code and state.
 */
package app.welvano.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import app.tauri.plugin.Invoke;
import app.welvano.Answer;
import app.welvano.merchant.MainActivity;

import java.util.function.BiConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SignInLinkTest {
    /**
     * A 64-character state; a redirect carrying only 63 of its characters must not be handed over.
     */
    private static final String STATE = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

    private static Answer run(BiConsumer<LocalDevicePlugin, Invoke> command, LocalDevicePlugin plugin, String args) {
        Answer answer = new Answer();
        command.accept(plugin, answer.invoke(args));
        return answer;
    }

    @Test
    public void openCommandsStartTheBrowserOnlyForTheirOwnLink() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalDevicePlugin plugin = activity.plugin;
        // Each case holds the provider name, a link that is accepted, and a near miss: Instagram
        // over http, TikTok without its trailing slash, and Facebook without the version segment.
        String[][] cases = {
            {"Instagram", "https://www.instagram.com/oauth/authorize?client_id=1", "http://www.instagram.com/oauth/authorize"},
            {"TikTok", "https://www.tiktok.com/v2/auth/authorize/?client_key=1", "https://www.tiktok.com/v2/auth/authorize"},
            {"Facebook", "https://www.facebook.com/v19.0/dialog/oauth?client_id=1", "https://www.facebook.com/dialog/oauth"},
        };
        for (String[] c : cases) {
            BiConsumer<LocalDevicePlugin, Invoke> open = c[0].equals("Instagram") ? LocalDevicePlugin::instagramOpen
                    : c[0].equals("TikTok") ? LocalDevicePlugin::tiktokOpen : LocalDevicePlugin::facebookOpen;
            assertTrue(run(open, plugin, "{\"url\":\"" + c[1] + "\"}").data.getBoolean("opened"));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            // The browser is given the exact link that was passed in, query included.
            assertEquals(c[1], started.getDataString());
            assertEquals("Invalid " + c[0] + " authorization link", run(open, plugin, "{\"url\":\"" + c[2] + "\"}").error);
            // With activity checking on, Robolectric fails to start an intent that no registered
            // activity handles, which stands for a device with no browser; turning it off again
            // lets the next case open.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            assertEquals(c[0] + " browser unavailable", run(open, plugin, "{\"url\":\"" + c[1] + "\"}").error);
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
    }

    @Test
    public void aRedirectIsHandedToThePageOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        LocalDevicePlugin plugin = controller.get().plugin;
        String[] providers = {"instagram", "tiktok", "facebook"};
        for (String provider : providers) {
            BiConsumer<LocalDevicePlugin, Invoke> link = provider.equals("instagram") ? LocalDevicePlugin::instagramLink
                    : provider.equals("tiktok") ? LocalDevicePlugin::tiktokLink : LocalDevicePlugin::facebookLink;
            String redirect = "https://storefront.example/connect/" + provider + "?code=c-" + provider + "&state=";
            // newIntent delivers the redirect to the activity that is already running, the path a
            // browser takes back into the app.
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect + STATE)));
            // The page is only told that a link is waiting; the code itself is fetched with the
            // link command.
            assertEquals("window.dispatchEvent(new Event('kioo-" + provider + "-link'))",
                    shadowOf(plugin.webView).getLastEvaluatedJavascript());
            Answer answer = run(link, plugin, "{}");
            assertEquals("ok", answer.data.optString("state"));
            assertEquals("c-" + provider, answer.data.optString("code"));
            assertEquals(STATE, answer.data.optString("linkState"));
            // A redirect is given out only once; the second call finds nothing.
            assertEquals("none", run(link, plugin, "{}").data.optString("state"));

            // A redirect whose state is one character short is not kept, so the page sees none.
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect + STATE.substring(1))));
            assertEquals("none", run(link, plugin, "{}").data.optString("state"));
        }
    }
}
