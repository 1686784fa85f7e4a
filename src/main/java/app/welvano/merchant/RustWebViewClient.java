package app.welvano.merchant;

import android.webkit.WebViewClient;

/** The page's client; source is the origin of the pages it serves. */
public class RustWebViewClient extends WebViewClient {
    public final String source;

    public RustWebViewClient(String source) {
        this.source = source;
    }
}
