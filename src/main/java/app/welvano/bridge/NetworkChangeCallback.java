/*
 * Reacts to ConnectivityManager network reports. On a capability change and on a lost network
 * alike, it first calls RecoveryCustody.flushPending and then queues a NetworkEventTask on the UI
 * thread, where WebView script calls belong.
 */
package app.welvano.bridge;

import app.welvano.device.LocalDevicePlugin;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkChangeCallback extends android.net.ConnectivityManager.NetworkCallback {
    public final LocalDevicePlugin plugin;
    public final android.webkit.WebView webView;

    public NetworkChangeCallback(android.webkit.WebView webView, LocalDevicePlugin localDevicePlugin) {
        this.plugin = localDevicePlugin;
        this.webView = webView;
    }

    @Override
    public final void onCapabilitiesChanged(android.net.Network network, android.net.NetworkCapabilities networkCapabilities) {
        Intrinsics.checkNotNullParameter(network, "n");
        Intrinsics.checkNotNullParameter(networkCapabilities, "c");
        RecoveryCustody.flushPending();
        // Kind 1 here and kind 0 below dispatch the same page event.
        this.plugin.activity.runOnUiThread(new NetworkEventTask(this.webView, 1));
    }

    @Override
    public final void onLost(android.net.Network network) {
        Intrinsics.checkNotNullParameter(network, "n");
        RecoveryCustody.flushPending();
        this.plugin.activity.runOnUiThread(new NetworkEventTask(this.webView, 0));
    }
}
