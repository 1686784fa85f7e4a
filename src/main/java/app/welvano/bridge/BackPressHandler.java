/*
 * Forwards each system back press to the page in the web view. A cancelable window event is
 * dispatched by script, and the script's value, whether any listener cancelled it, goes to a
 * ScriptResultCallback built from this handler and the plugin.
 */
package app.welvano.bridge;

import app.welvano.device.LocalDevicePlugin;
import androidx.activity.OnBackPressedCallback;

public final class BackPressHandler extends OnBackPressedCallback {
    public final android.webkit.WebView webView;
    public final LocalDevicePlugin plugin;

    public BackPressHandler(android.webkit.WebView webView, LocalDevicePlugin localDevicePlugin) {
        // Passing true creates the callback enabled, so it takes back presses as soon as it is
        // added to a dispatcher.
        super(true);
        this.webView = webView;
        this.plugin = localDevicePlugin;
    }

    @Override
    public final void handleOnBackPressed() {
        android.webkit.WebView webView = this.webView;
        ScriptResultCallback backPressValueCallback = new ScriptResultCallback(this, this.plugin);
        webView.evaluateJavascript("(()=>{const e=new Event('kioo-back',{cancelable:true});window.dispatchEvent(e);return e.defaultPrevented})()", backPressValueCallback);
    }
}
