package app.webview.compat;

import app.welvano.merchant.RustWebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/** Stands where no WebView glue is installed: it lists no features and offers nothing. */
public final class NoOpProvider implements ProviderFacade {
    @Override
    public StaticsBoundaryInterface getStatics() {
        throw new UnsupportedOperationException("No WebView provider");
    }

    @Override
    public String[] getFeatures() {
        return new String[0];
    }

    @Override
    public WebViewProviderBoundaryInterface createProvider(RustWebView webView) {
        throw new UnsupportedOperationException("No WebView provider");
    }
}
