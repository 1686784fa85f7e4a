/*
 * Collects the SMS messages delivered in one SMS_RECEIVED broadcast and hands them to
 * SmsInbox.store. It groups the parts by sender address as normalized by SmsInbox.normalizeSender
 * and drops parts whose sender normalizes to null. Each sender's bodies are joined into one text,
 * and every entry stored from the same broadcast gets one shared timestamp.
 */
package app.welvano.device;

import kotlin.jvm.internal.Intrinsics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.welvano.bridge.SmsInbox;

public final class PaymentSmsReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Any other action returns at once, so only SMS_RECEIVED broadcasts are handled.
        if (!Intrinsics.areEqual(intent.getAction(), "android.provider.Telephony.SMS_RECEIVED")) {
            return;
        }
        // Any exception ends this broadcast without rethrowing; senders already passed to
        // store stay added, later ones are not.
        try {
            SmsMessage[] messagesFromIntent = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            // A null array stores nothing, and null entries inside the array are skipped below.
            if (messagesFromIntent != null) {
                // Join the parts of multipart messages per normalized sender
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                for (SmsMessage smsMessage : messagesFromIntent) {
                    if (smsMessage != null) {
                        SmsInbox smsInbox = SmsInbox.INSTANCE;
                        // Parts are merged under one key only when their addresses normalize to
                        // the same string.
                        String sender = SmsInbox.normalizeSender(smsMessage.getOriginatingAddress());
                        if (sender != null) {
                            Object obj = linkedHashMap.get(sender);
                            StringBuilder builder;
                            if (obj == null) {
                                builder = new StringBuilder();
                                linkedHashMap.put(sender, builder);
                            } else {
                                builder = (StringBuilder) obj;
                            }
                            String messageBody = smsMessage.getMessageBody();
                            // A null body is replaced with an empty string, because appending a
                            // null String would add the text "null".
                            if (messageBody == null) {
                                messageBody = "";
                            }
                            // Parts are appended in array order. For example, "Paid 5" followed by
                            // "0 USD" from one sender becomes "Paid 50 USD".
                            builder.append(messageBody);
                        }
                    }
                }
                // The time is taken once, after all parts are joined, so every sender in this
                // broadcast is stored with the same value.
                long currentTimeMillis = System.currentTimeMillis();
                // Senders come out in the order they first appeared, because the map is a
                // LinkedHashMap.
                for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                    String sender = (String) entry.getKey();
                    String body = ((StringBuilder) entry.getValue()).toString();
                    Intrinsics.checkNotNullExpressionValue(body, "toString(...)");
                    SmsInbox.INSTANCE.store(context, sender, body, currentTimeMillis);
                }
            }
        } catch (Exception e) {
        }
    }
}
