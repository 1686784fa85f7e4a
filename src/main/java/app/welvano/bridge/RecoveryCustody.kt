/*
 * Keeps one RecoveryClient session tied to a single foreground activity, and serves string-named
 * operations that carry JSON payloads. "begin" claims the session for the calling activity.
 * "check" and "http" go through requireSession, which accepts only the activity currently
 * recorded. "open" and "seal" decrypt and encrypt a 96-byte material with a device keystore
 * AES-GCM key, using the "binding" string as associated data. A scheduled executor runs
 * RecoveryTask every 50 ms from the object's first use. The object monitor guards activityRef
 * changes, while session.lock guards reads of the session's generation.
 */
package app.welvano.bridge

import android.app.Activity
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import app.tauri.plugin.JSObject

import java.lang.ref.WeakReference
import java.security.KeyStore
import java.util.Arrays
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

import org.json.JSONObject

object RecoveryCustody {
    val session = RecoveryClient()
    /**
     * Volatile makes unsynchronized readers such as ProbeFunction see the latest value. The weak
     * reference does not keep a destroyed activity in memory.
     */
    @Volatile var activityRef = WeakReference<Activity?>(null)

    init {
        Executors.newSingleThreadScheduledExecutor(DaemonThreadFactory()).scheduleAtFixedRate(
            RecoveryTask(),
            50,
            50,
            TimeUnit.MILLISECONDS,
        )
    }

    /**
     * Records the activity in front (resumed or restarted) as the one the session belongs to.
     */
    fun attach(activity: Activity) {
        synchronized(this) { activityRef = WeakReference(activity) }
    }

    /**
     * Only the recorded activity can expire the session. A release from any other activity is
     * ignored.
     */
    fun releaseActivity(activity: Activity) {
        synchronized(this) {
            if (activityRef.get() === activity) {
                val generation = synchronized(session.lock) { session.latestGeneration }
                session.expire(generation)
            }
        }
    }

    @Throws(Exception::class)
    fun operation(activity: Activity, operation: String, payload: String): JSObject {
        val request = JSONObject(payload)
        return when (operation) {
            "open" -> open(request)
            "seal" -> seal(request)
            "begin" -> {
                val generation = request.getLong("generation")
                val origin = request.getString("origin")
                val mobile = request.getBoolean("mobile")
                // The caller takes over only if no live activity holds the session. For example,
                // if activity A began and is now finishing, a new activity B can begin. If A is
                // still live, the check throws IllegalStateException.
                synchronized(this) {
                    check(!activity.isDestroyed && !activity.isFinishing)
                    val previous = activityRef.get()
                    check(previous === null || previous === activity || previous.isDestroyed || previous.isFinishing)
                    activityRef = WeakReference(activity)
                    session.begin(generation, origin, mobile)
                }
                JSObject()
            }
            "check" -> {
                requireSession(activity).ensureAlive(request.getLong("generation"))
                JSObject()
            }
            "cancel" -> {
                val generation = request.getLong("generation")
                synchronized(this) {
                    check(!activity.isDestroyed && !activity.isFinishing)
                    // Cancel is allowed when no activity is recorded, or from the recorded
                    // activity itself.
                    check(activityRef.get() == null || activityRef.get() === activity)
                    session.expire(generation)
                }
                JSObject()
            }
            "http" -> {
                val body = request.getJSONObject("body").toString().toByteArray(Charsets.UTF_8)
                try {
                    val response = requireSession(activity).postJson(
                        request.getLong("generation"),
                        request.getString("origin"),
                        request.getString("path"),
                        request.getString("apiKey"),
                        request.optString("token", ""),
                        body,
                    )
                    // Nested finally blocks zero the response bytes and then the request body,
                    // even when parsing or posting throws.
                    try {
                        JSObject(String(response, Charsets.UTF_8))
                    } finally {
                        Arrays.fill(response, 0)
                    }
                } finally {
                    Arrays.fill(body, 0)
                }
            }
            else -> throw IllegalArgumentException()
        }
    }

    @Throws(Exception::class)
    private fun open(payload: JSONObject): JSObject {
        // Decryption never creates the key, so opening before any seal fails in loadOrCreateKey.
        // The binding must match the one used when sealing, or doFinal rejects the 128-bit tag.
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            loadOrCreateKey(false),
            GCMParameterSpec(128, Base64.decode(payload.getString("nonce"), Base64.NO_WRAP)),
        )
        cipher.updateAAD(payload.getString("binding").toByteArray(Charsets.UTF_8))
        val material = cipher.doFinal(Base64.decode(payload.getString("ciphertext"), Base64.NO_WRAP))
        return try {
            require(material.size == 96)
            JSObject().put("material", Base64.encodeToString(material, Base64.NO_WRAP))
        } finally {
            material.fill(0)
        }
    }

    @Throws(Exception::class)
    private fun seal(payload: JSONObject): JSObject {
        val material = Base64.decode(payload.getString("material"), Base64.NO_WRAP)
        return try {
            require(material.size == 96)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // No IV is passed, so the cipher generates one. It is returned as "nonce" so that open
            // can use it.
            cipher.init(Cipher.ENCRYPT_MODE, loadOrCreateKey(true))
            cipher.updateAAD(payload.getString("binding").toByteArray(Charsets.UTF_8))
            JSObject()
                .put("nonce", Base64.encodeToString(cipher.iv, Base64.NO_WRAP))
                .put("ciphertext", Base64.encodeToString(cipher.doFinal(material), Base64.NO_WRAP))
        } finally {
            material.fill(0)
        }
    }

    @JvmStatic
    @Throws(Exception::class)
    fun loadOrCreateKey(create: Boolean): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        if (!keyStore.containsAlias("kioo-cloud-recovery-custody-v1")) {
            require(create)
            val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            generator.init(
                KeyGenParameterSpec.Builder(
                    "kioo-cloud-recovery-custody-v1",
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
                )
                    .setKeySize(256)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setUserAuthenticationRequired(false)
                    .build(),
            )
            generator.generateKey()
        }
        return keyStore.getKey("kioo-cloud-recovery-custody-v1", null) as SecretKey
    }

    @Synchronized
    fun requireSession(activity: Activity): RecoveryClient {
        check(!activity.isDestroyed && !activity.isFinishing)
        requireAttached(activity)
        return session
    }

    private fun requireAttached(activity: Activity) {
        check(activityRef.get() === activity)
    }

    // Re-validates the current session's generation, ignoring failures.
    @JvmStatic
    fun flushPending() {
        // The generation is read under session.lock, but ensureAlive runs outside that lock.
        val generation = synchronized(session.lock) { session.current?.generation }
        if (generation != null) {
            try {
                session.ensureAlive(generation)
            } catch (ignored: Exception) {}
        }
    }
}
