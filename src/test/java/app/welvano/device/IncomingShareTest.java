/*
 * Tests the path of a share sent to MainActivity. Launching with a share intent stages its items
 * into a share and then evaluates a share event in the WebView; the sharePending, shareTake and
 * shareDone commands list staged shares, hand out one photo as base64 JPEG, and retire single
 * photos or whole shares. launch waits on the plugin's executor and idles the main looper before
 * any assert, and run calls a command by name and awaits its reply. A second test seeds share
 * folders by hand to check pruning at start.
 */
package app.welvano.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import app.tauri.plugin.JSObject;
import app.welvano.Answer;
import app.welvano.merchant.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class IncomingShareTest {
    /** Another app's provider: it names the type of what it serves. */
    public static class Photos extends ContentProvider {
        @Override
        public String getType(Uri uri) {
            // Paths ending in .txt report text/plain and all others report image/jpeg; the other
            // overrides just return empty results.
            return uri.getPath().endsWith(".txt") ? "text/plain" : "image/jpeg";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static MainActivity launch(Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // A no-op task is submitted and awaited on the plugin's executor, then the looper is
        // idled, giving work queued by the launch its chance to finish first.
        activity.plugin.getExecutor().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static JSObject run(String command, LocalDevicePlugin plugin, String args) throws Exception {
        Answer answer = new Answer();
        // getMethod finds the public command that takes an Invoke, so tests can name commands as
        // strings.
        LocalDevicePlugin.class.getMethod(command, app.tauri.plugin.Invoke.class).invoke(plugin, answer.invoke(args));
        return answer.await().data;
    }

    @Test
    public void sharedPhotosAndTextAreStoredOfferedTakenAndDone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowContentResolver.registerProviderInternal("photos.example", new Photos());
        Uri first = PhotoPickingTest.photo(app, "first.jpg", 300, 200, 1);
        Uri second = PhotoPickingTest.photo(app, "second.jpg", 200, 100, 1);
        Uri note = PhotoPickingTest.serve(app, "note.txt", "hello".getBytes(StandardCharsets.UTF_8));
        // Two photos and a text file are shared together with padded text.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(first, second, note)))
                .putExtra(Intent.EXTRA_TEXT, "  New stock  ");
        MainActivity activity = launch(share);
        LocalDevicePlugin plugin = activity.plugin;
        assertEquals("window.dispatchEvent(new Event('kioo-share'))", shadowOf(plugin.webView).getLastEvaluatedJavascript());

        JSObject pending = run("sharePending", plugin, "{}");
        assertEquals("on", pending.getString("state"));
        assertEquals(1, pending.getJSONArray("shares").length());
        JSObject stored = new JSObject(pending.getJSONArray("shares").getJSONObject(0).toString());
        assertEquals(2, stored.getInt("photos"));
        assertEquals(1, stored.getInt("notImages"));
        // The share holds 2 photos and 1 item that is not an image, with its text stored trimmed.
        assertEquals("New stock", stored.getString("text"));
        // A "share":"<id>" fragment, reused to build each command's JSON.
        String id = "\"share\":\"" + stored.getString("id") + "\"";

        byte[] jpeg = android.util.Base64.decode(run("shareTake", plugin, "{" + id + ",\"index\":1}").getString("data"), 0);
        // Index 1 decodes to width 200, matching the second photo's first size argument.
        assertEquals(200, android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertTrue(run("shareDone", plugin, "{" + id + ",\"indices\":[0]}").getBoolean("done"));
        // Done with indices [0] leaves only index 1 in left; index 0 then reads as gone.
        assertEquals("[1]", run("sharePending", plugin, "{}").getJSONArray("shares").getJSONObject(0).getJSONArray("left").toString());
        assertEquals("gone", run("shareTake", plugin, "{" + id + ",\"index\":0}").getString("code"));
        // shareDone without indices retires the whole share, leaving none pending.
        assertTrue(run("shareDone", plugin, "{" + id + "}").getBoolean("done"));
        assertEquals(0, run("sharePending", plugin, "{}").getJSONArray("shares").length());
    }

    @Test
    public void expiredOrFutureSharesArePrunedAtTheNextStart() throws Exception {
        File staging = new File(RuntimeEnvironment.getApplication().getNoBackupFilesDir(), "share-staging");
        long now = System.currentTimeMillis();
        // 3600_000L ms is one hour, so the times are 25 hours back, 25 hours ahead and one hour
        // back.
        long[] created = {now - 25 * 3600_000L, now + 25 * 3600_000L, now - 3600_000L};
        for (long time : created) {
            // Each folder is named s, then the time, a dash and a hex suffix, and holds a
            // share.txt with a version, a creation time and the counts.
            File share = new File(staging, "s" + Math.abs(time) + "-0123abcd");
            share.mkdirs();
            Files.write(new File(share, "share.txt").toPath(), ("v=1\ncreated=" + time
                    + "\nphotos=0\nnotImages=1\ntooLarge=0\nover=0\nunreadable=0").getBytes(StandardCharsets.UTF_8));
        }
        // Starting the activity runs the prune; only the share from one hour back survives.
        launch(new Intent(Intent.ACTION_MAIN));
        assertFalse(new File(staging, "s" + created[0] + "-0123abcd").exists());
        assertFalse(new File(staging, "s" + created[1] + "-0123abcd").exists());
        assertTrue(new File(staging, "s" + created[2] + "-0123abcd").exists());
    }
}
