/*
 * Interface the compat layer uses to reach the WebView provider: the statics boundary object, a
 * list of feature names, and a per-view provider boundary for a RustWebView.
 */
package app.webview.compat;

import app.welvano.merchant.RustWebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public interface ProviderFacade {
    StaticsBoundaryInterface getStatics();

    String[] getFeatures();

    WebViewProviderBoundaryInterface createProvider(RustWebView webView);
}
