/*
 * Tests the payment-text path end to end: the tests hand-build SMS-DELIVER PDUs, broadcast them as
 * a received SMS, and read them back through the plugin's peek and ack commands. The plugin's
 * permission state moves from prompt to denied or granted as the activity gets a permission
 * result. Only texts that arrive after RECEIVE_SMS is granted are expected to appear. The second
 * test writes straight into the shared SmsInbox to check that it drops texts by age and keeps a
 * fixed count.
 */
package app.welvano.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.welvano.Answer;
import app.welvano.bridge.SmsInbox;
import app.welvano.bridge.StoredSms;
import app.welvano.merchant.MainActivity;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentSmsTest {
    /** An SMS-DELIVER PDU in the GSM 7-bit alphabet from an alphanumeric sender; part > 0 adds a concatenation header. */
    static byte[] pdu(String sender, String text, int part) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // SMSC length of zero, so the PDU begins with no service-centre address.
        pdu.write(0);
        // The 0x40 bit is the user-data-header indicator, set only for parts that carry the
        // concatenation header.
        pdu.write(part > 0 ? 0x44 : 0x04);
        byte[] address = pack(sender, 0);
        // The address length counts useful semi-octets; an alphanumeric sender is given in packed
        // bytes, so each byte counts as two, e.g. "MPESA" packs to 5 bytes, which gives 10.
        pdu.write(address.length * 2);
        // Type of address: alphanumeric, so the sender is read as GSM 7-bit text rather than
        // digits.
        pdu.write(0xD0);
        pdu.writeBytes(address);
        // Protocol identifier 0 and data coding scheme 0 (GSM 7-bit default alphabet), then a
        // seven-octet service-centre timestamp.
        pdu.writeBytes(new byte[] {0, 0, 0x62, 0x21, 0x61, 0x21, 0, 0, 0});
        if (part > 0) {
            // User data length is in septets: the 6-octet header takes 48 bits, padded to 7
            // septets (49 bits), so the text starts at septet 7.
            pdu.write(7 + text.length());
            // Packing after 7 skipped septets lines the text up behind the header and its fill
            // bit.
            byte[] body = pack(text, 7);
            // Header length 5, then information element 0 (concatenation with an 8-bit reference),
            // element length 3, reference 42, 2 parts in total, and this part's sequence number.
            pdu.writeBytes(new byte[] {5, 0, 3, 42, 2, (byte) part});
            // The first 6 packed bytes only hold the zero bits left for the header, so they are
            // dropped; byte 6 keeps the zero fill bit and the start of the text.
            pdu.write(body, 6, body.length - 6);
        } else {
            pdu.write(text.length());
            pdu.writeBytes(pack(text, 0));
        }
        return pdu.toByteArray();
    }

    /** Packs ASCII letters and digits (the same in the GSM alphabet), after skip septets. */
    static byte[] pack(String text, int skip) {
        // Rounds up the septet bits to whole bytes, e.g. 5 letters with skip 0 need (35 + 7) / 8 =
        // 5 bytes.
        byte[] packed = new byte[((skip + text.length()) * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            for (int bit = 0; bit < 7; bit++) {
                // Septets are packed least-significant bit first in one running bit stream, so bit
                // 0 of the second character (at = 7) lands in the top bit of byte 0.
                int at = (skip + i) * 7 + bit;
                packed[at / 8] |= ((text.charAt(i) >> bit) & 1) << (at % 8);
            }
        }
        return packed;
    }

    @Test
    public void allowedSendersTextsReachThePageOnceItMayReadThem() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalDevicePlugin plugin = activity.plugin;
        Answer status = new Answer();
        // Before any request the permission reads as prompt, and peeking is refused.
        plugin.paymentSmsStatus(status.invoke("{}"));
        assertEquals("prompt", status.data.getString("permission"));
        Answer refused = new Answer();
        plugin.paymentSmsPeek(refused.invoke("{}"));
        assertEquals("Payment texts unavailable.", refused.error);

        // A second activity checks the refusal path, so the granted path on the first is left
        // untouched.
        MainActivity refusing = Robolectric.buildActivity(MainActivity.class).setup().get();
        Answer refusedRequest = new Answer();
        refusing.plugin.paymentSmsRequest(refusedRequest.invoke("{}"));
        Answer asking = new Answer();
        refusing.plugin.paymentSmsStatus(asking.invoke("{}"));
        // While the system dialog is still open, the status stays prompt.
        assertEquals("prompt", asking.data.getString("permission"));
        ShadowActivity.PermissionsRequest refusal = shadowOf(refusing).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED; the pending request is answered only when this
        // result arrives.
        refusing.onRequestPermissionsResult(refusal.requestCode, refusal.requestedPermissions, new int[] {-1});
        assertEquals("denied", refusedRequest.data.getString("permission"));

        Answer request = new Answer();
        plugin.paymentSmsRequest(request.invoke("{}"));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECEIVE_SMS, asked.requestedPermissions[0]);
        // The grant is made in the shadow application first, so a permission check made while the
        // result is handled sees RECEIVE_SMS as held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        assertEquals("granted", request.data.getString("permission"));

        // Three PDUs arrive: two parts of one concatenated text whose sender differs only in case,
        // and a lone text from a sender the test expects to be dropped.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu("MPESA", "Paid KES 500 to", 1), pdu("SHOP", "Sale today", 0),
                    pdu("mpesa", " Kioo shop", 2)})
                .putExtra("format", "3gpp");
        activity.sendBroadcast(sms);
        // Runs the queued broadcast so the receiver stores the texts before the peek.
        shadowOf(Looper.getMainLooper()).idle();

        Answer peek = new Answer();
        plugin.paymentSmsPeek(peek.invoke("{}"));
        assertEquals(1, peek.data.getJSONArray("messages").length());
        JSONObject text = peek.data.getJSONArray("messages").getJSONObject(0);
        assertEquals("MPESA", text.getString("sender"));
        // The parts are joined in sequence order under the sender from the first part.
        assertEquals("Paid KES 500 to Kioo shop", text.getString("body"));

        Answer ack = new Answer();
        // Acknowledging by id removes the text, so the next peek is empty.
        plugin.paymentSmsAck(ack.invoke("{\"ids\":[\"" + text.getString("id") + "\"]}"));
        Answer after = new Answer();
        plugin.paymentSmsPeek(after.invoke("{}"));
        assertEquals(0, after.data.getJSONArray("messages").length());
    }

    @Test
    public void theInboxKeepsTwoWeeksAndTwoHundredTexts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // A text stamped 15 days before now falls outside the two-week window and is dropped on
        // load.
        SmsInbox.INSTANCE.store(context, "NCBA_BANK", "old", now - 15L * 24 * 3600_000L);
        assertEquals(0, SmsInbox.loadMessages(context, now).size());
        for (int i = 0; i < 201; i++) {
            SmsInbox.INSTANCE.store(context, "MPESA", "text " + i, now);
        }
        List<StoredSms> kept = SmsInbox.loadMessages(context, now);
        // Of 201 texts, only the newest 200 are kept; "text 0" goes first, so the oldest kept is
        // "text 1".
        assertEquals(200, kept.size());
        assertEquals("text 1", kept.get(0).body);
    }
}
