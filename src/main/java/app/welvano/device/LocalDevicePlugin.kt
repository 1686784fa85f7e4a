/*
 * Connects a Tauri web view to Android device features: biometric unlock backed by an AES-GCM key
 * in the Android Keystore, location and payment-SMS permissions, photo picking, incoming share
 * intents, outgoing file shares, browser OAuth redirects for Instagram, TikTok and Facebook,
 * network status and screen orientation. Commands parse their args on the calling thread and then
 * hand the work to the UI thread, a new thread, or the single-thread executor. State reached from
 * several threads, namely the three OAuth pairs and pickedBatches, is only read and written inside
 * synchronized blocks. Intents arrive through load and onNewIntent, then pass to the handle
 * methods, which mark each intent with an extra so it is acted on once. Those methods store
 * results for the matching Link command to take.
 */
package app.welvano.device

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.os.SystemClock
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.welvano.merchant.TauriActivity
import app.tauri.PermissionState
import app.tauri.annotation.Command
import app.tauri.annotation.Permission
import app.tauri.annotation.PermissionCallback
import app.tauri.annotation.TauriPlugin
import app.tauri.plugin.Invoke
import app.tauri.plugin.JSArray
import app.tauri.plugin.JSObject
import app.tauri.plugin.Plugin
import media.MimeTypes
import app.welvano.bridge.BackPressHandler
import app.welvano.bridge.ContentStreamOpener
import app.welvano.bridge.DeviceTask
import app.welvano.bridge.DeviceUnlockTask
import app.welvano.bridge.InsetsListener
import app.welvano.bridge.KeyWrapCallback
import app.welvano.bridge.NetworkChangeCallback
import app.welvano.bridge.PhotoPickRunnable
import app.welvano.bridge.PickResultHandler
import app.welvano.bridge.PluginTask
import app.welvano.bridge.RecoveryCustody
import app.welvano.bridge.ShareTask
import app.welvano.bridge.SmsInbox
import app.welvano.bridge.StreamItem
import app.welvano.bridge.UriTask
import app.welvano.bridge.WrappedKeyCipherHandler
import tasks.ActionTask
import java.io.File
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.Executors
import java.util.regex.Pattern
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Declares two permission aliases: "location" covers coarse and fine location, and "sms" covers
 * receiving texts. captureLocation and paymentSmsRequest request them by these alias strings, and
 * smsPermissionState looks up "sms", so the strings must stay in step.
 */
@TauriPlugin(
    permissions = [
        Permission(strings = [Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION], alias = "location"),
        Permission(strings = [Manifest.permission.RECEIVE_SMS], alias = "sms"),
    ],
)
/**
 * Holds one activity for its whole life. Where result launchers or back handling need it, the
 * activity is cast to ComponentActivity: load skips back-press registration if that cast fails,
 * while ensurePhotoLauncher's hard cast throws.
 */
open class LocalDevicePlugin(@JvmField val activity: Activity) : Plugin(activity) {
    /**
     * A single background thread runs tasks in submission order, so the task load submits first
     * runs before any share task queued afterwards.
     */
    val executor = Executors.newSingleThreadExecutor()
    /**
     * Private to the app. This store holds the "iv" and "wrapped" entries that unlock and state
     * read.
     */
    @JvmField val prefs = activity.getSharedPreferences("kioo-biometric-v1", Context.MODE_PRIVATE)
    /**
     * Alias of the keystore entry that getOrCreateKey creates, enable deletes after invalidation,
     * and state checks for.
     */
    val keyAlias = "kioo-local-biometric-v1"
    /**
     * Registered together with legacyPhotoPickLauncher in ensurePhotoLauncher, and unregistered
     * and nulled in c. Both must be non-null for registration to be skipped.
     */
    @JvmField var photoPickLauncher: ActivityResultLauncher<*>? = null
    @JvmField var legacyPhotoPickLauncher: ActivityResultLauncher<*>? = null
    /**
     * Unregistered and nulled in c together with the photo launchers.
     */
    var documentPickLauncher: ActivityResultLauncher<*>? = null
    var legacyDocumentPickLauncher: ActivityResultLauncher<*>? = null
    /**
     * Invoke waiting for a single-photo result. deliverPhotoResult takes it and sets it to null,
     * so a second result for the same pick is dropped.
     */
    @JvmField var pendingPhotoInvoke: Invoke? = null
    /**
     * Invoke waiting for a multi-photo result. deliverMultiPhotoResult takes and clears it in the
     * same way.
     */
    var pendingMultiInvoke: Invoke? = null
    /**
     * Upper bound used by deliverMultiPhotoResult when trimming a picked list. Its starting value
     * is 0.
     */
    var maxPickCount = 0
    /**
     * Maps a random token to the URIs of the latest multi-pick. Every access synchronizes on the
     * map itself, because delivery, pickedDone and c can run on different threads.
     */
    @JvmField val pickedBatches = HashMap<String, List<Uri>>()
    /**
     * Each OAuth pair is (code, state) from a validated redirect. Writes and take-and-clear reads
     * both lock on this plugin, so a pair is handed out at most once.
     */
    var instagramState: Pair<String, String>? = null
    var tiktokState: Pair<String, String>? = null
    var facebookState: Pair<String, String>? = null
    @JvmField var webView: WebView? = null
    /**
     * Kept so c can unregister the same callback object that load registered.
     */
    var networkWatcher: NetworkChangeCallback? = null

    /**
     * Runs when the plugin is attached. It clears cached pick files, queues the startup task,
     * processes the launch intent, adjusts the window, and registers the insets, back-press and
     * network listeners.
     */
    override fun load(webView: WebView) {
        val act = activity
        // Remove temp photos left behind by an earlier run.
        runCatching {
            // Only plain files are deleted. listFiles returns null when the folder does not exist
            // yet, so a first run does nothing, and runCatching keeps any IO error from stopping
            // load.
            File(act.cacheDir, "photo-picks").listFiles()?.forEach {
                if (it.isFile) it.delete()
            }
        }
        this.webView = webView
        runCatching {
            // Queued before the launch intent is handled, so on the single executor this task runs
            // ahead of any share task that handleShareIntent submits below.
            executor.execute(PluginTask(this, 0))
        }
        // The launch intent may carry a share or an OAuth redirect. Each handler checks the action
        // and its own marker extra, so calling all four on an unrelated intent does nothing.
        handleShareIntent(act.intent)
        handleInstagramCallback(act.intent)
        handleTiktokCallback(act.intent)
        handleFacebookCallback(act.intent)

        act.window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            // Resize mode lets the window shrink when the soft keyboard shows, rather than panning
            // the content.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        val content = act.findViewById<View>(android.R.id.content)
        content.setOnApplyWindowInsetsListener(InsetsListener())
        // Asks for insets to be dispatched now, so the listener sees the current values without
        // waiting for the next change.
        content.requestApplyInsets()
        (act as? ComponentActivity)?.let {
            // The activity is passed as lifecycle owner, so the dispatcher drops this callback
            // once that activity is destroyed.
            it.onBackPressedDispatcher?.addCallback(it, BackPressHandler(webView, this))
        }

        // Watch the device's default network.
        val cm = act.getSystemService(ConnectivityManager::class.java)
        // Stored in the field before registration so c can unregister this exact instance.
        val watcher = NetworkChangeCallback(webView, this)
        networkWatcher = watcher
        cm.registerDefaultNetworkCallback(watcher)
    }

    /**
     * Undoes what load and e or f set up for this activity. It expires the custody session,
     * unregisters the network callback, drops pending picks and launchers, empties the batch map,
     * and shuts the executor down.
     */
    override fun c(activity: TauriActivity) {
        synchronized(RecoveryCustody) {
            // Identity check under the custody lock: if another activity has attached since, its
            // session is left alone.
            if (RecoveryCustody.activityRef.get() === activity) {
                RecoveryCustody.session.expire(RecoveryCustody.session.latestGeneration)
                RecoveryCustody.activityRef.clear()
            }
        }
        // The network callback must not keep this plugin alive after the Activity is gone.
        networkWatcher?.let {
            // runCatching absorbs the exception that ConnectivityManager throws when the callback
            // is not currently registered.
            runCatching { activity.getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(it) }
        }
        networkWatcher = null
        // A pending pick cannot be delivered once the Activity is gone.
        pendingPhotoInvoke = null
        // Each unregister call is wrapped, so one failing launcher does not stop the rest of the
        // cleanup. The fields are then nulled so ensurePhotoLauncher registers fresh launchers
        // next time.
        runCatching { photoPickLauncher?.unregister() }
        runCatching { legacyPhotoPickLauncher?.unregister() }
        photoPickLauncher = null
        legacyPhotoPickLauncher = null
        pendingMultiInvoke = null
        runCatching { documentPickLauncher?.unregister() }
        runCatching { legacyDocumentPickLauncher?.unregister() }
        documentPickLauncher = null
        legacyDocumentPickLauncher = null
        synchronized(pickedBatches) { pickedBatches.clear() }
        // Queued tasks still run, then the worker thread ends instead of outliving this plugin.
        executor.shutdown()
    }

    @Command
    fun captureLocation(invoke: Invoke) {
        // If coarse permission is missing, the alias request continues in locationPermission.
        // Otherwise locationPermission is called directly, so both paths end in the same
        // continuation.
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissionForAlias("location", invoke, "locationPermission")
            return
        }
        locationPermission(invoke)
    }

    override fun e() {
        // Records the current activity with RecoveryCustody. f does the same, and c's identity
        // check compares against this recorded activity.
        RecoveryCustody.attach(activity)
    }

    override fun f() {
        RecoveryCustody.attach(activity)
    }

    /**
     * Runs the same handler chain as load for intents delivered to a running activity. The marker
     * extras stop an intent seen twice from being acted on again.
     */
    override fun onNewIntent(intent: Intent) {
        handleShareIntent(intent)
        handleInstagramCallback(intent)
        handleTiktokCallback(intent)
        handleFacebookCallback(intent)
    }

    @Command
    fun enroll(invoke: Invoke) {
        activity.runOnUiThread(DeviceTask(this, invoke, 0))
    }

    @Command
    fun unlock(invoke: Invoke) {
        // Builds a decrypt cipher from the keystore key and the stored IV before any prompt is
        // shown. A missing key, a key invalidated by new biometric enrolment, or an unusable
        // stored IV throws here and falls into the catch.
        try {
            val args = invoke.parseArgs(KeyArgs::class.java)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // Uses GCM with a 128-bit tag, and the IV comes from the "iv" pref, so decryption can
            // only be set up after an IV has been stored. Below SDK 30 with no key, getOrCreateKey
            // throws, which also ends in the catch.
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), GCMParameterSpec(128, Base64.decode(prefs.getString("iv", "")!!, Base64.NO_WRAP)))
            val language = args.language
            val callback = WrappedKeyCipherHandler(0, this)
            if (Build.VERSION.SDK_INT < 30) {
                invoke.b("Use your local password on this Android version.")
                return
            }
            // The prepared cipher and WrappedKeyCipherHandler go to DeviceUnlockTask on the UI
            // thread, where the prompt can be shown.
            activity.runOnUiThread(DeviceUnlockTask(this, language, cipher, invoke, callback))
        } catch (error: Exception) {
            invoke.b("Biometrics unavailable or changed. Use your local password.")
        }
    }

    @Command
    fun enable(invoke: Invoke) {
        // Prepares an encrypt cipher for a biometric prompt. The IV is chosen by the cipher at
        // init, and KeyWrapCallback receives the parsed args together with the plugin.
        try {
            val args = invoke.parseArgs(KeyArgs::class.java)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // Enrolling a new biometric permanently invalidates the key, so init throws
            // KeyPermanentlyInvalidatedException. The stale entry is then deleted and
            // getOrCreateKey makes a new one for a single retry. A second failure goes to the
            // outer catch.
            try { cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey()) }
            catch (invalidated: KeyPermanentlyInvalidatedException) {
                KeyStore.getInstance("AndroidKeyStore").apply { load(null); deleteEntry(keyAlias) }
                cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
            }
            val language = args.language
            val callback = KeyWrapCallback(args, this)
            if (Build.VERSION.SDK_INT < 30) {
                invoke.b("Use your local password on this Android version.")
            } else {
                activity.runOnUiThread(DeviceUnlockTask(this, language, cipher, invoke, callback))
            }
        } catch (error: Exception) { invoke.b("Biometrics unavailable. Password access is unchanged.") }
    }

    @Command
    fun screenOrientation(invoke: Invoke) {
        try {
            val args = invoke.parseArgs(OrientationArgs::class.java)
            // Only "landscape" and "release" are accepted. For example, "portrait" throws inside
            // the try and gets the rotation message, while "release" maps to UNSPECIFIED, leaving
            // orientation to the system.
            val value = when (args.mode) {
                "landscape" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                "release" -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                else -> throw IllegalArgumentException()
            }
            activity.runOnUiThread(PhotoPickRunnable(this, value, invoke))
        } catch (error: Exception) {
            invoke.b("Screen rotation unavailable.")
        }
    }

    @Command
    fun instagramOpen(invoke: Invoke) {
        try {
            val target = Uri.parse(invoke.parseArgs(InstagramOpenArgs::class.java).url)
            // Scheme, host and path must match exactly; query parameters are not inspected. For
            // example, http, or instagram.com without www, gets the invalid-link message.
            if (
                target.scheme == "https" &&
                target.host == "www.instagram.com" &&
                target.path == "/oauth/authorize"
            ) {
                activity.runOnUiThread(UriTask(this, target, invoke, 2))
                return
            }
            invoke.b("Invalid Instagram authorization link")
        } catch (error: Exception) {
            invoke.b("Instagram browser unavailable")
        }
    }

    @Command
    fun instagramLink(invoke: Invoke) {
        // Takes and clears the pair in one locked step. If two calls race, one gets "ok" with code
        // and linkState and the other gets "none".
        val current = synchronized(this) {
            instagramState.also { instagramState = null }
        }
        if (current == null) {
            invoke.d(JSObject().put("state", "none"))
            return
        }
        invoke.d(
            JSObject()
                .put("state", "ok")
                .put("code", current.first)
                .put("linkState", current.second),
        )
    }

    @Command
    fun tiktokOpen(invoke: Invoke) {
        try {
            val target = Uri.parse(invoke.parseArgs(TikTokOpenArgs::class.java).url)
            // The path must equal /v2/auth/authorize/ including the trailing slash, so the same
            // path without the slash is refused.
            if (
                target.scheme == "https" &&
                target.host == "www.tiktok.com" &&
                target.path == "/v2/auth/authorize/"
            ) {
                activity.runOnUiThread(UriTask(this, target, invoke, 1))
                return
            }
            invoke.b("Invalid TikTok authorization link")
        } catch (error: Exception) {
            invoke.b("TikTok browser unavailable")
        }
    }

    @Command
    fun tiktokLink(invoke: Invoke) {
        val current = synchronized(this) {
            tiktokState.also { tiktokState = null }
        }
        if (current == null) {
            invoke.d(JSObject().put("state", "none"))
            return
        }
        invoke.d(
            JSObject()
                .put("state", "ok")
                .put("code", current.first)
                .put("linkState", current.second),
        )
    }

    @Command
    fun facebookOpen(invoke: Invoke) {
        try {
            val target = Uri.parse(invoke.parseArgs(FacebookOpenArgs::class.java).url)
            // Regex.matches needs the whole path to match. For example, /v19.0/dialog/oauth
            // passes, while /v19.0/dialog/oauth/ with a trailing slash, or /dialog/oauth with no
            // version, fails.
            if (
                target.scheme == "https" &&
                target.host == "www.facebook.com" &&
                // Any Graph API version of the OAuth dialog path is accepted.
                Regex("/v[0-9]{1,3}\\.[0-9]{1,2}/dialog/oauth").matches(target.path ?: "")
            ) {
                activity.runOnUiThread(UriTask(this, target, invoke, 0))
                return
            }
            invoke.b("Invalid Facebook authorization link")
        } catch (error: Exception) {
            invoke.b("Facebook browser unavailable")
        }
    }

    @Command
    fun facebookLink(invoke: Invoke) {
        // Same take-and-clear under the plugin lock as instagramLink, so each Facebook pair is
        // returned once.
        val current = synchronized(this) {
            facebookState.also { facebookState = null }
        }
        if (current == null) {
            invoke.d(JSObject().put("state", "none"))
            return
        }
        invoke.d(
            JSObject()
                .put("state", "ok")
                .put("code", current.first)
                .put("linkState", current.second),
        )
    }

    @Command
    fun state(invoke: Invoke) {
        // Asks BiometricManager about strong authenticators. Below SDK 30 the code is set to -100,
        // which the when below maps to "unsupported_android", and codes not listed become
        // "unavailable".
        val code = if (Build.VERSION.SDK_INT >= 30) activity.getSystemService(BiometricManager::class.java).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) else -100
        val state = when (code) {
            BiometricManager.BIOMETRIC_SUCCESS -> "ready"
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> "enrollment_required"
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> "temporarily_unavailable"
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> "no_hardware"
            BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> "security_update_required"
            -100 -> "unsupported_android"
            else -> "unavailable"
        }
        // Enabled needs both a stored "wrapped" entry and a "ready" sensor. It is then confirmed
        // by actually initialising a decrypt cipher against the key and the stored IV.
        var enabled = prefs.contains("wrapped") && state == "ready"
        if (enabled) {
            try {
                val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                if (!keyStore.containsAlias(keyAlias)) throw IllegalStateException("Protected key missing")
                Cipher.getInstance("AES/GCM/NoPadding").init(
                    Cipher.DECRYPT_MODE,
                    getOrCreateKey(),
                    GCMParameterSpec(128, Base64.decode(prefs.getString("iv", "")!!, Base64.NO_WRAP)),
                )
            } catch (error: Exception) { enabled = false; invoke.d(JSObject().put("elapsed", SystemClock.elapsedRealtime()).put("biometric", false).put("biometricState", "key_invalidated").put("biometricCode", code)); return }
        }
        // elapsed is elapsedRealtime, milliseconds since boot including deep sleep, so changing
        // the wall clock does not affect it.
        invoke.d(JSObject().put("elapsed", SystemClock.elapsedRealtime()).put("biometric", enabled).put("biometricState", state).put("biometricCode", code))
    }

    @Command
    fun connection(invoke: Invoke) {
        val cm = activity.getSystemService(ConnectivityManager::class.java)
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        // No capabilities for the active network gives "offline". Wi-Fi that is not metered gives
        // "unmetered-wifi". Ethernet that is not metered gives "unknown". Cellular, even when not
        // metered, falls through to "metered".
        val value = when {
            caps == null -> "offline"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) -> "unmetered-wifi"
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) &&
                !caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "unknown"
            else -> "metered"
        }
        invoke.d(JSObject().put("connection", value))
    }

    @Command
    fun pickPhoto(invoke: Invoke) {
        activity.runOnUiThread(DeviceTask(this, invoke, 4))
    }

    @Command
    fun pickPhotos(invoke: Invoke) {
        // Args that fail to parse count as a max of 0.
        val args = try {
            invoke.parseArgs(PickManyArgs::class.java)
        } catch (error: Exception) {
            null
        }
        val count = args?.max ?: 0
        // For example, a max of 0 or 61 gets the "tray_full" reply, while 60 goes on to the
        // picker.
        if (count !in 1..60) {
            invoke.d(
                JSObject()
                    .put("state", "error")
                    .put("code", "tray_full"),
            )
            return
        }
        activity.runOnUiThread(
            PhotoPickRunnable(this, invoke, count),
        )
    }

    @Command
    fun pickedPhoto(invoke: Invoke) {
        // Runs on a new thread rather than the executor, so it is not queued behind share work.
        Thread(DeviceTask(invoke, this, 6)).start()
    }

    @Command
    fun pickedDone(invoke: Invoke) {
        try {
            val args = invoke.parseArgs(PickedArgs::class.java)
            // Removal is best effort: bad args or an unknown token are ignored, and the reply
            // below is sent either way.
            synchronized(pickedBatches) { pickedBatches.remove(args.batch) }
        } catch (error: Exception) {
        }
        invoke.c()
    }

    fun ensurePhotoLauncher() {
        // Uses && so that if either launcher is missing, both are registered again under the fixed
        // keys on the activity's result registry.
        if (photoPickLauncher != null && legacyPhotoPickLauncher != null) return
        // Hard cast, so an activity that is not a ComponentActivity throws ClassCastException to
        // the caller.
        val owner = activity as ComponentActivity
        val registry = owner.activityResultRegistry
        photoPickLauncher = registry.register("kioo-photo-pick", ActivityResultContracts.PickVisualMedia(), PickResultHandler(this, 3))
        legacyPhotoPickLauncher = registry.register("kioo-photo-pick-legacy", ActivityResultContracts.GetContent(), PickResultHandler(this, 4))
    }

    @Command
    fun sharePending(invoke: Invoke) {
        runCatching {
            // If execute throws, the call still gets a reply, with state "error".
            executor.execute(DeviceTask(this, invoke, 5))
        }.onFailure { invoke.d(JSObject().put("state", "error")) }
    }

    @Command
    fun shareTake(invoke: Invoke) {
        runCatching {
            // A refused task is answered with code "gone" instead of being dropped.
            executor.execute(DeviceTask(invoke, this, 2))
        }.onFailure { invoke.d(JSObject().put("state", "error").put("code", "gone")) }
    }

    @Command
    fun shareDone(invoke: Invoke) {
        // A refused task replies with done set to false.
        runCatching { executor.execute(DeviceTask(invoke, this, 1)) }.onFailure { invoke.d(JSObject().put("done", false)) }
    }

    @PermissionCallback
    fun locationPermission(invoke: Invoke) {
        // Both captureLocation paths arrive here, so the permission is checked again in case the
        // user refused the prompt.
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            invoke.b("Location permission denied. Place the pin manually.")
            return
        }
        activity.runOnUiThread(DeviceTask(this, invoke, 3))
    }

    // Takes a SEND / SEND_MULTIPLE intent once; intents replayed from recents are ignored.
    fun handleShareIntent(intent: Intent?) {
        intent ?: return
        val fromHistory = intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0
        val action = intent.action
        if ((action != Intent.ACTION_SEND && action != Intent.ACTION_SEND_MULTIPLE) ||
            intent.getBooleanExtra("app.welvano.device.SHARE_TAKEN", false) ||
            fromHistory
        ) {
            return
        }
        // The marker is written into the Intent object itself. When load and onNewIntent see the
        // same Intent, the second pass returns early.
        intent.putExtra("app.welvano.device.SHARE_TAKEN", true)
        val uris = try {
            // A malformed stream extra is treated as no streams, so any text in the share can
            // still be delivered.
            extractShareUris(intent)
        } catch (error: Exception) {
            emptyList()
        }
        val streams = uris.map { uri ->
            val type = intent.type
            val resolver = activity.contentResolver
            // Only content from another app's provider is read through the resolver.
            val external = uri.scheme == "content" && uri.authority.let { a ->
                a != null && a.isNotEmpty() && a.indexOf('@') < 0 && !a.startsWith(activity.packageName) &&
                    runCatching { activity.packageManager.resolveContentProvider(a, 0)?.packageName }
                        .getOrNull() != activity.packageName
            }
            val mime = if (external) runCatching { resolver.getType(uri) }.getOrNull() ?: type else null
            // Nothing is opened here; ContentStreamOpener receives the external flag, resolver and
            // uri for later use.
            StreamItem(
                mime,
                ContentStreamOpener(external, resolver, uri),
            )
        }
        val text = runCatching {
            intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()
        }.getOrNull()
        runCatching {
            // Queued on the single executor behind earlier tasks. If execute throws, runCatching
            // drops the share without any reply.
            executor.execute(ActionTask(this, streams, text, 5))
        }
    }

    fun handleInstagramCallback(intent: Intent?) {
        intent ?: return
        // Only a VIEW intent that has not already been marked is considered.
        val uri = intent.takeIf {
            it.action == Intent.ACTION_VIEW &&
                !it.getBooleanExtra("app.welvano.device.INSTAGRAM_TAKEN", false)
        }?.data ?: return
        if (
            uri.scheme != "https" ||
            uri.host != "storefront.example" ||
            uri.path != "/connect/instagram"
        ) {
            return
        }
        // The marker is set before code and state are checked, so a redirect with bad parameters
        // is also consumed and never retried.
        intent.putExtra("app.welvano.device.INSTAGRAM_TAKEN", true)
        val code = uri.getQueryParameter("code") ?: return
        val state = uri.getQueryParameter("state") ?: return
        // The state must be exactly 64 lowercase hex characters, and the code 1 to 4096
        // characters. For example, a 63-character or upper-case state is dropped silently.
        if (code.isEmpty() || code.length > 4096 || !Pattern.compile("[0-9a-f]{64}").matcher(state).matches()) return
        synchronized(this) { instagramState = Pair(code, state) }
        // Posted only after the pair is stored under the lock, so the pair is already in place
        // when the UI-thread task runs.
        activity.runOnUiThread(PluginTask(this, 1))
    }

    /**
     * Same rules as handleInstagramCallback, with the /connect/tiktok path, its own marker extra
     * and the tiktokState slot.
     */
    fun handleTiktokCallback(intent: Intent?) {
        intent ?: return
        val uri = intent.takeIf {
            it.action == Intent.ACTION_VIEW &&
                !it.getBooleanExtra("app.welvano.device.TIKTOK_TAKEN", false)
        }?.data ?: return
        if (
            uri.scheme != "https" ||
            uri.host != "storefront.example" ||
            uri.path != "/connect/tiktok"
        ) {
            return
        }
        intent.putExtra("app.welvano.device.TIKTOK_TAKEN", true)
        val code = uri.getQueryParameter("code") ?: return
        val state = uri.getQueryParameter("state") ?: return
        if (code.isEmpty() || code.length > 4096 || !Pattern.compile("[0-9a-f]{64}").matcher(state).matches()) return
        synchronized(this) { tiktokState = Pair(code, state) }
        activity.runOnUiThread(PluginTask(this, 3))
    }

    /**
     * Same rules as handleInstagramCallback, with the /connect/facebook path, its own marker extra
     * and the facebookState slot.
     */
    fun handleFacebookCallback(intent: Intent?) {
        intent ?: return
        val uri = intent.takeIf {
            it.action == Intent.ACTION_VIEW &&
                !it.getBooleanExtra("app.welvano.device.FACEBOOK_TAKEN", false)
        }?.data ?: return
        if (
            uri.scheme != "https" ||
            uri.host != "storefront.example" ||
            uri.path != "/connect/facebook"
        ) {
            return
        }
        intent.putExtra("app.welvano.device.FACEBOOK_TAKEN", true)
        val code = uri.getQueryParameter("code") ?: return
        val state = uri.getQueryParameter("state") ?: return
        if (code.isEmpty() || code.length > 4096 || !Pattern.compile("[0-9a-f]{64}").matcher(state).matches()) return
        synchronized(this) { facebookState = Pair(code, state) }
        activity.runOnUiThread(PluginTask(this, 2))
    }

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableKeyException::class,
        CertificateException::class,
    )
    fun getOrCreateKey(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val alias = keyAlias
        // A key is created only when the alias is absent, and only on SDK 30 and up. Below that,
        // IllegalStateException is thrown; it is not in the @Throws list, but callers catch
        // Exception.
        if (!keyStore.containsAlias(alias)) {
            if (Build.VERSION.SDK_INT < 30) {
                throw IllegalStateException("Use local password on this Android version")
            }
            val generator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
            // A timeout of 0 with BIOMETRIC_STRONG means every use of the key needs a strong
            // biometric prompt bound to that cipher operation. Invalidation on enrolment is the
            // case enable recovers from by deleting and recreating the key.
            generator.init(
                KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes("GCM")
                    .setEncryptionPaddings("NoPadding")
                    .setUserAuthenticationRequired(true)
                    .setUserAuthenticationParameters(0, KeyProperties.AUTH_BIOMETRIC_STRONG)
                    .setInvalidatedByBiometricEnrollment(true)
                    .build(),
            )
            generator.generateKey()
        }
        val key = keyStore.getKey(alias, null)
        return key as SecretKey
    }

    fun deliverPhotoResult(uri: Uri?) {
        // The pending invoke is cleared before anything else, so a late duplicate result finds
        // null and returns. A null uri replies "cancelled", and any other uri is handled by
        // UriTask on a new thread.
        val pending = pendingPhotoInvoke ?: return
        pendingPhotoInvoke = null
        uri ?: return pending.d(JSObject().put("state", "cancelled"))
        Thread(UriTask(this, uri, pending, 3)).start()
    }

    fun deliverMultiPhotoResult(uris: List<Uri>) {
        val pending = pendingMultiInvoke ?: return
        pendingMultiInvoke = null
        // For example, picks [a, b, a, c, d] with maxPickCount 3 give kept [a, b, c, d] and batch
        // [a, b, c], so the reply has count 3 and over 1.
        val kept = uris.distinct()
        if (kept.isEmpty()) {
            pending.d(JSObject().put("state", "cancelled"))
            return
        }
        val batch = kept.take(maxPickCount)
        val token = UUID.randomUUID().toString()
        // Only the latest batch is kept.
        synchronized(pickedBatches) {
            // Clearing first means an older token stops resolving as soon as a new pick arrives.
            pickedBatches.clear()
            pickedBatches[token] = batch
        }
        pending.d(
            JSObject()
                .put("state", "ok")
                .put("batch", token)
                .put("count", batch.size)
                .put("over", kept.size - batch.size),
        )
    }

    /**
     * Lives under noBackupFilesDir, which is excluded from automatic backup. The folder is not
     * created here.
     */
    fun stagingDir(): File = File(activity.noBackupFilesDir, "share-staging")

    @Command
    open fun recoveryBridge(invoke: Invoke) {
        // parseArgs runs on the calling thread, so a parse failure is thrown from here. The work
        // itself runs on a new thread.
        val args = invoke.parseArgs(RecoveryArgs::class.java)
        Thread(ActionTask(invoke, this, args, 3)).start()
    }

    @Command
    fun shareItemCard(invoke: Invoke) {
        val activity = this.activity
        try {
            val args = invoke.parseArgs(ItemCardArgs::class.java)
            // All checks run before any file is written. Any require failure throws
            // IllegalArgumentException and ends in the single catch.
            require(args.photo.length <= 2796204)
            require(args.text.isNotBlank())
            // The limit is 1000 UTF-8 bytes, not characters. For example, 400 three-byte
            // characters make 1200 bytes and are refused.
            require(args.text.toByteArray(Charsets.UTF_8).size <= 1000)
            val bytes = Base64.decode(args.photo, Base64.NO_WRAP)
            require(MimeTypes.isJpeg(bytes))
            val file = MimeTypes.saveImage(activity.cacheDir, bytes, System.currentTimeMillis())
            // getUriForFile throws if the file lies outside the paths configured for this
            // authority, and the catch turns that into the sharing message. shareBusinessExport
            // uses the same authority.
            val uri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.businessexports",
                file,
            )
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "image/jpeg"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_TEXT, args.text)
                // Putting the uri in clipData alongside the read-grant flag lets the grant reach
                // whichever app the share is sent to.
                clipData = ClipData.newRawUri("Store item card", uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            activity.runOnUiThread(ShareTask(this, intent, invoke, 1))
        } catch (error: Exception) {
            invoke.b("Sharing unavailable.")
        }
    }

    @Command
    fun shareBusinessExport(invoke: Invoke) {
        val activity = this.activity
        try {
            val args = invoke.parseArgs(BusinessExportArgs::class.java)
            // The name must match the whole pattern. For example, a name ending in .xlsx made of
            // letters, digits, dots and hyphens passes, while one containing a space or a slash
            // fails.
            require(
                args.name.matches(
                    Regex("Kioo-business-[A-Za-z0-9.-]+\\.(pdf|xlsx)"),
                ),
            )
            require(args.data.length <= 44000000)
            require(
                args.mime == "application/pdf" ||
                    args.mime == "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            )
            val dir = File(activity.cacheDir, "business-exports").apply { mkdirs() }
            // Exports older than a day are removed.
            dir.listFiles()?.filter {
                // 24 × 60 × 60 × 1000 = 86,400,000 ms, so files last modified more than a day
                // before this export are deleted now.
                it.lastModified() < System.currentTimeMillis() - 24L * 60L * 60L * 1000L
            }?.forEach(File::delete)
            // The random UUID prefix keeps two exports with the same name from overwriting each
            // other.
            val file = File(dir, UUID.randomUUID().toString() + "-" + args.name)
            file.writeBytes(Base64.decode(args.data, Base64.DEFAULT))
            val uri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.businessexports",
                file,
            )
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = args.mime
                putExtra(Intent.EXTRA_STREAM, uri)
                clipData = ClipData.newRawUri("Store business export", uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            activity.runOnUiThread(ShareTask(this, intent, invoke, 0))
        } catch (error: Exception) {
            invoke.b("Sharing unavailable. Save the file instead.")
        }
    }

    @Command
    fun shareReceipt(invoke: Invoke) {
        val args = invoke.parseArgs(ShareArgs::class.java)
        // Args are parsed on the calling thread; the share itself runs through ActionTask on the
        // UI thread.
        activity.runOnUiThread(ActionTask(args, this, invoke, 4))
    }

    @Command
    fun paymentSmsRequest(invoke: Invoke) {
        val state = smsPermissionState()
        // Already granted replies at once. Otherwise the alias request continues in
        // paymentSmsPermission.
        if (state == "granted") return invoke.d(JSObject().put("permission", state))
        try {
            requestPermissionForAlias("sms", invoke, "paymentSmsPermission")
        } catch (error: Exception) {
            // If the alias request throws, the permission is requested directly and the reply is
            // "prompt" without waiting for the user's answer.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECEIVE_SMS), 4711)
            invoke.d(JSObject().put("permission", "prompt"))
        }
    }

    @Command
    fun paymentSmsStatus(invoke: Invoke) = invoke.d(JSObject().put("permission", smsPermissionState()))

    @Command
    fun paymentSmsPeek(invoke: Invoke) {
        if (smsPermissionState() != "granted") return invoke.b("Payment texts unavailable.")
        try {
            val array = JSArray()
            // The snapshot is taken at the current time while holding SmsInbox.INSTANCE's lock,
            // and only its first 50 entries are returned.
            val messages = synchronized(SmsInbox.INSTANCE) {
                SmsInbox.loadMessages(activity, System.currentTimeMillis()).take(50)
            }
            messages.forEach { array.put(JSObject().put("id", it.id).put("sender", it.sender).put("body", it.body).put("receivedAt", it.receivedAt)) }
            invoke.d(JSObject().put("messages", array))
        } catch (error: Exception) { invoke.b("Payment texts unavailable.") }
    }

    @Command
    fun paymentSmsAck(invoke: Invoke) {
        try {
            // Parses invoke.c as a JSON object and reads its "ids" array. At most the first 200
            // entries are taken, optString turns each into a string, and the set collapses
            // duplicates. With no array, an empty set is acknowledged.
            val values = JSObject(invoke.c).optJSONArray("ids")
            val ids = HashSet<String>()
            if (values != null) for (i in 0 until minOf(values.length(), 200)) ids.add(values.optString(i))
            SmsInbox.INSTANCE.acknowledge(activity, ids)
            invoke.c()
        } catch (error: Exception) {
            invoke.b("Payment texts unavailable.")
        }
    }

    @PermissionCallback
    fun paymentSmsPermission(invoke: Invoke) = invoke.d(JSObject().put("permission", smsPermissionState()))

    fun smsPermissionState(): String {
        // Three outcomes: "granted" from the platform check, "denied" when a()["sms"] is DENIED,
        // and otherwise "prompt". An exception from that lookup is ignored and also gives
        // "prompt".
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
            return "granted"
        }
        try {
            if (a()["sms"] == PermissionState.DENIED) return "denied"
        } catch (error: Exception) {
        }
        return "prompt"
    }

    companion object {
        /**
         * SEND reads a single EXTRA_STREAM, and any other action reads it as a list. Every
         * clipData item is then added, with non-Uri entries skipped. The linked set keeps
         * first-seen order, so a uri present in both the extra and clipData appears once, at its
         * first position.
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun extractShareUris(intent: Intent): List<Uri> =
            linkedSetOf<Uri>().also { uris ->
                if (intent.action == Intent.ACTION_SEND) {
                    (intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri)?.also(uris::add)
                } else {
                    intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)
                        ?.mapNotNullTo(uris) { it as? Uri }
                }
                intent.clipData?.let { clipData ->
                    for (index in 0 until clipData.itemCount) {
                        clipData.getItemAt(index).uri?.also(uris::add)
                    }
                }
            }.toList()
    }
}
