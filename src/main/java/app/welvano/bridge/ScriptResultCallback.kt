package app.welvano.bridge

import android.webkit.ValueCallback

import androidx.activity.ComponentActivity

import app.welvano.device.LocalDevicePlugin

class ScriptResultCallback(
    private val owner: BackPressHandler,
    private val plugin: LocalDevicePlugin,
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        // The page did not handle the back press: pass it on to the activity.
        if (value != "true") {
            // Disabled while dispatching so the press reaches the next handler instead of coming
            // back here.
            owner.isEnabled = false
            (plugin.activity as ComponentActivity).onBackPressedDispatcher.onBackPressed()
            owner.isEnabled = true
        }
    }
}
