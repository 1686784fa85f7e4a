/*
 * Passes messages from JavaScript in a RustWebView to native code. postMessage is exposed to the
 * page and forwards each non-null string to Rust.ipc, together with the view's id and the client's
 * source.
 */
package app.welvano.merchant;

import android.webkit.JavascriptInterface;

import kotlin.jvm.internal.Intrinsics;

public final class Ipc {
    public final RustWebView webView;
    public final RustWebViewClient webViewClient;

    public Ipc(RustWebView webView, RustWebViewClient webViewClient) {
        Intrinsics.checkNotNullParameter(webView, "webView");
        Intrinsics.checkNotNullParameter(webViewClient, "webViewClient");
        this.webView = webView;
        this.webViewClient = webViewClient;
    }

    /**
     * The WebView calls this on a background thread, not the UI thread. A null message is dropped
     * without calling Rust.
     */
    @android.webkit.JavascriptInterface
    public final void postMessage(String str) {
        if (str != null) {
            Rust.ipc(this.webView.getWebViewId(), this.webViewClient.source, str);
        }
    }
}
