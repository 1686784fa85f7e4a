package app.welvano.bridge

import android.os.Build
import android.os.ext.SdkExtensions

import androidx.activity.ComponentActivity
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

import app.welvano.device.LocalDevicePlugin
import app.tauri.plugin.Invoke
import app.tauri.plugin.JSObject

class PhotoPickRunnable private constructor(
    private val mode: Int,
    private val plugin: LocalDevicePlugin,
    private val limit: Int,
    private val invoke: Invoke,
) : Runnable {
    // Applies a screen orientation; limit carries the orientation in this mode.
    constructor(plugin: LocalDevicePlugin, orientation: Int, invoke: Invoke) : this(1, plugin, orientation, invoke)

    /**
     * Selects pick mode, in which limit is the largest number of images the caller wants.
     */
    constructor(plugin: LocalDevicePlugin, invoke: Invoke, limit: Int) : this(0, plugin, limit, invoke)

    override fun run() {
        when (mode) {
            0 -> {
                // An earlier pick that is still pending gets a "cancelled" result before it is
                // replaced, so only one pick call is held at a time.
                val previous = plugin.pendingMultiInvoke
                previous?.d(JSObject().put("state", "cancelled"))
                plugin.pendingMultiInvoke = invoke
                plugin.maxPickCount = limit
                try {
                    val registry = (plugin.activity as ComponentActivity).activityResultRegistry
                    // Unregister failures are ignored so that a stale launcher cannot block a new
                    // pick. Clearing both fields leaves at most one launcher registered, which
                    // frees the shared key for reuse.
                    try { plugin.documentPickLauncher?.unregister() } catch (ignored: Throwable) {}
                    try { plugin.legacyDocumentPickLauncher?.unregister() } catch (ignored: Throwable) {}
                    plugin.documentPickLauncher = null
                    plugin.legacyDocumentPickLauncher = null
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2)) {
                        // PickMultipleVisualMedia only takes a maximum above one. A limit of 1, or
                        // any lower value, therefore goes to the single-item contract, with
                        // PickResultHandler mode 1 instead of 0.
                        val launcher = if (limit >= 2) {
                            registry.register("kioo-photo-pick-many", ActivityResultContracts.PickMultipleVisualMedia(limit), PickResultHandler(plugin, 0))
                        } else {
                            registry.register("kioo-photo-pick-many", ActivityResultContracts.PickVisualMedia(), PickResultHandler(plugin, 1))
                        }
                        plugin.documentPickLauncher = launcher
                        launcher.launch(PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly).build())
                    } else {
                        // This contract takes no count, so the limit reaches this path only
                        // through plugin.maxPickCount.
                        val launcher = registry.register("kioo-photo-pick-many-legacy", ActivityResultContracts.GetMultipleContents(), PickResultHandler(plugin, 2))
                        plugin.legacyDocumentPickLauncher = launcher
                        launcher.launch("image/*")
                    }
                } catch (error: Exception) {
                    // The pending call is cleared so that no later picker result is delivered to a
                    // call that has already received an error.
                    plugin.pendingMultiInvoke = null
                    invoke.d(JSObject().put("state", "error").put("code", "picker_unavailable"))
                }
            }
            else -> {
                try {
                    plugin.activity.requestedOrientation = limit
                    invoke.c()
                } catch (error: Exception) {
                    invoke.b("Screen rotation unavailable.")
                }
            }
        }
    }
}
