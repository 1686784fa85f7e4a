/*
 * Dispatches a custom network event on the page's window, carrying no details. Kind 0 and every
 * other value run the same script, and its result is discarded because no callback is passed.
 */
package app.welvano.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkEventTask implements Runnable {
    public final android.webkit.WebView webView;
    public final int kind;

    public NetworkEventTask(android.webkit.WebView webView, int i) {
        this.kind = i;
        this.webView = webView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                android.webkit.WebView webView = this.webView;
                Intrinsics.checkNotNullParameter(webView, "$webView");
                webView.evaluateJavascript("window.dispatchEvent(new Event('kioo-network'))", null);
                return;
            }
            default: {
                android.webkit.WebView webView = this.webView;
                Intrinsics.checkNotNullParameter(webView, "$webView");
                webView.evaluateJavascript("window.dispatchEvent(new Event('kioo-network'))", null);
                return;
            }
        }
    }
}
