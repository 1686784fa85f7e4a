/*
 * Tests the outgoing share commands of LocalDevicePlugin. Each command either starts a chooser
 * that wraps a send intent or starts an SMS intent; chosen takes the next started activity and
 * checks the chooser, the inner type, the file provider authority, the read grant, and that the
 * URI opens back to the expected bytes. Refused input answers with a fixed sharing message, which
 * for exports adds a hint to save the file instead. run invokes a command by name without
 * awaiting, so each Answer is read as the call left it.
 */
package app.welvano.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import app.welvano.Answer;
import app.welvano.merchant.MainActivity;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OutgoingShareTest {
    /**
     * Bytes the card command accepts as a photo; the PNG-labelled bytes further down are refused.
     */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3};
    private MainActivity activity;

    @Before
    public void start() {
        // FileProvider keeps each authority's roots for the process; each test has its own data folder.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Answer run(String command, String args) throws Exception {
        Answer answer = new Answer();
        LocalDevicePlugin.class.getMethod(command, app.tauri.plugin.Invoke.class).invoke(activity.plugin, answer.invoke(args));
        return answer;
    }

    /** The intent the chooser was started with, after checking its content URI opens back to the bytes. */
    private Intent chosen(String type, byte[] bytes) throws Exception {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(type, send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("app.welvano.merchant.businessexports", uri.getAuthority());
        // Masking out the read grant keeps other flags on the intent from affecting the check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Reading back through the resolver shows the provider serves exactly the bytes the
        // command was given.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        return send;
    }

    @Test
    public void anItemCardIsSharedAsAJpegWithItsText() throws Exception {
        String photo = Base64.encodeToString(JPEG, Base64.NO_WRAP);
        assertEquals(null, run("shareItemCard", "{\"photo\":\"" + photo + "\",\"text\":\"Red shoes, KES 900\"}").error);
        // The card's text travels as EXTRA_TEXT beside the JPEG stream.
        assertEquals("Red shoes, KES 900", chosen("image/jpeg", JPEG).getStringExtra(Intent.EXTRA_TEXT));
        String png = Base64.encodeToString(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Base64.NO_WRAP);
        assertEquals("Sharing unavailable.", run("shareItemCard", "{\"photo\":\"" + png + "\",\"text\":\"Shoes\"}").error);
        // Blank text refuses the card even when the photo is accepted.
        assertEquals("Sharing unavailable.", run("shareItemCard", "{\"photo\":\"" + photo + "\",\"text\":\"  \"}").error);
    }

    @Test
    public void aBusinessExportIsSharedAsItsFile() throws Exception {
        byte[] pdf = "%PDF-1.4 report".getBytes("UTF-8");
        String data = Base64.encodeToString(pdf, Base64.NO_WRAP);
        // A name with the expected prefix and an application/pdf mime is accepted and shared under
        // that type.
        run("shareBusinessExport", "{\"name\":\"Kioo-business-2026-12.pdf\",\"mime\":\"application/pdf\",\"data\":\"" + data + "\"}");
        chosen("application/pdf", pdf);
        String refused = "Sharing unavailable. Save the file instead.";
        // A name without the prefix, or a text/html mime, is refused with the save-the-file
        // message.
        assertEquals(refused, run("shareBusinessExport", "{\"name\":\"report.pdf\",\"mime\":\"application/pdf\",\"data\":\"" + data + "\"}").error);
        assertEquals(refused, run("shareBusinessExport", "{\"name\":\"Kioo-business-1.pdf\",\"mime\":\"text/html\",\"data\":\"" + data + "\"}").error);
    }

    @Test
    public void aReceiptGoesByTextOrThroughTheChooser() throws Exception {
        run("shareReceipt", "{\"text\":\"Receipt 12\",\"action\":\"sms\",\"recipient\":\"+254700000001\"}");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The recipient's plus sign is percent-encoded in the smsto URI, and the text goes in
        // sms_body.
        assertEquals("smsto:%2B254700000001", sms.getDataString());
        assertEquals("Receipt 12", sms.getStringExtra("sms_body"));
        run("shareReceipt", "{\"text\":\"Receipt 12\",\"action\":\"share\"}");
        // The share action sends plain text through the chooser.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("text/plain", send.getType());
        assertEquals("Receipt 12", send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity.getApplication()).checkActivities(true);
        // With activity checking on and a one-digit recipient, the sms action answers "Sharing
        // unavailable."; checking is reset afterwards.
        assertEquals("Sharing unavailable.", run("shareReceipt", "{\"text\":\"Receipt 12\",\"action\":\"sms\",\"recipient\":\"1\"}").error);
        shadowOf(activity.getApplication()).checkActivities(false);
    }
}
