/*
 * Keeps a bounded list of SMS messages from a fixed set of senders as one JSON array string in
 * SharedPreferences. loadMessages parses and filters it, saveMessages replaces it wholesale, and
 * the synchronized store and acknowledge each run a full load-change-save cycle, so two such calls
 * on INSTANCE cannot interleave. Invalid or expired entries vanish on load and leave storage at
 * the next save.
 */
package app.welvano.bridge;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

public final class SmsInbox {

    public static final SmsInbox INSTANCE = new SmsInbox();
    /**
     * Matched against the trimmed, upper-cased sender, so kept senders come back in this exact
     * form.
     */
    public static final Set ALLOWED_SENDERS = SetsKt.setOf(new String[]{"MPESA", "NCBA_BANK"});
    private static final String PREFS_NAME = "kioo-payment-sms-v1";
    private static final String MESSAGES_KEY = "messages";
    private static final int MAX_MESSAGES = 200;
    private static final int MAX_BODY_LENGTH = 1000;
    /**
     * Milliseconds, compared with now minus receivedAt; an age exactly equal is kept.
     */
    private static final long MAX_AGE_MS = 1209600000L;

    /**
     * now is the expiry reference; store passes the new message's receivedAt instead of the clock.
     */
    public static List<StoredSms> loadMessages(Context context, long now) {
        Context applicationContext = context.getApplicationContext();
        String stored = applicationContext.getSharedPreferences(PREFS_NAME, 0).getString(MESSAGES_KEY, null);
        // Missing or unparsable storage yields an empty list rather than an exception.
        if (stored == null) {
            return CollectionsKt.emptyList();
        }
        JSONArray jSONArray;
        try {
            jSONArray = new JSONArray(stored);
        }
        catch (Exception jSONException) {
            return CollectionsKt.emptyList();
        }
        ArrayList messages = new ArrayList();
        int length = jSONArray.length();
        for (int index = 0; index < length; index++) {
            JSONObject jSONObject = jSONArray.optJSONObject(index);
            if (jSONObject == null) {
                continue;
            }
            String id = jSONObject.optString("id", "");
            String sender = normalizeSender(jSONObject.optString("sender", ""));
            if (sender == null) {
                continue;
            }
            String body = jSONObject.optString("body", "");
            // A missing timestamp becomes -1 and fails the receivedAt >= 0 test below.
            long receivedAt = jSONObject.optLong("receivedAt", -1L);
            if (id.length() == 0) {
                continue;
            }
            // Drops empty, oversized and expired entries.
            if (body.length() != 0 && body.length() <= MAX_BODY_LENGTH && receivedAt >= 0L && now - receivedAt <= MAX_AGE_MS) {
                messages.add(new StoredSms(id, sender, body, receivedAt));
            }
        }
        return messages;
    }

    /**
     * Returns the canonical sender or null: " mpesa " becomes "MPESA", which is allowed; null
     * input or any name outside the set gives null.
     */
    public static String normalizeSender(String string) {
        if (string != null) {
            String trimmed = StringsKt.trim((CharSequence) string).toString();
            if (trimmed != null) {
                String upper = trimmed.toUpperCase(Locale.ROOT);
                if (ALLOWED_SENDERS.contains(upper)) {
                    return upper;
                }
            }
        }
        return null;
    }

    /**
     * Overwrites the whole array; commit() writes synchronously and returns whether it succeeded.
     */
    public static boolean saveMessages(Context context, List list) throws JSONException {
        JSONArray jSONArray = new JSONArray();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            StoredSms message = (StoredSms)iterator.next();
            jSONArray.put(new JSONObject().put("id", message.id).put("sender", message.sender).put("body", message.body).put("receivedAt", message.receivedAt));
        }
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0).edit().putString(MESSAGES_KEY, jSONArray.toString()).commit();
    }

    /**
     * Writes only if at least one id matched: 5 loaded with 2 matching saves 3, while no match
     * leaves storage untouched.
     */
    public final synchronized void acknowledge(Context context, HashSet acknowledgedIds) throws JSONException {
        List messages = loadMessages(context, System.currentTimeMillis());
        ArrayList remaining = new ArrayList();
        Iterator iterator = messages.iterator();
        while (iterator.hasNext()) {
            StoredSms message = (StoredSms)iterator.next();
            if (!acknowledgedIds.contains(message.id)) {
                remaining.add(message);
            }
        }
        if (remaining.size() != messages.size() && !saveMessages(context, remaining)) {
            throw new IllegalStateException("ack-not-saved");
        }
    }

    /**
     * A blank or overlong body returns silently. The sender is saved as given, so one outside
     * ALLOWED_SENDERS is written but dropped at the next load.
     */
    public final synchronized void store(Context context, String sender, String body, long receivedAt) throws JSONException {
        if (StringsKt.isBlank(body) || body.length() > MAX_BODY_LENGTH) {
            return;
        }
        List messages = new ArrayList(loadMessages(context, receivedAt));
        String id = UUID.randomUUID().toString();
        messages.add(new StoredSms(id, sender, body, receivedAt));
        int size = messages.size();
        List kept;
        if (MAX_MESSAGES >= size) {
            kept = CollectionsKt.toList(messages);
        } else {
            // Keeps only the newest MAX_MESSAGES entries.
            ArrayList newest = new ArrayList(MAX_MESSAGES);
            // New entries are appended, so the oldest come first: with 200 loaded plus this one,
            // size is 201 and indices 1 to 200 are copied.
            for (int index = size - MAX_MESSAGES; index < size; index++) {
                newest.add(messages.get(index));
            }
            kept = newest;
        }
        // The boolean from saveMessages is discarded here, unlike in acknowledge.
        saveMessages(context, kept);
    }
}
