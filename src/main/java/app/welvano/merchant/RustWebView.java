package app.welvano.merchant;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/** The page's web view; its id tells the native core which view a message came from. */
public class RustWebView extends WebView {
    public RustWebView(Context context) {
        super(context);
        setId(View.generateViewId());
    }

    public int getWebViewId() {
        return getId();
    }
}
