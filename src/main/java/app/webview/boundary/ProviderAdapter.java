/*
 * Puts the WebView glue's provider factory behind ProviderFacade. The statics object and each
 * per-view provider that the factory returns are passed through
 * BoundaryInterfaceReflectionUtil.castToSuppLibClass, so callers receive this app's boundary
 * interfaces. Feature names come straight from the factory.
 */
package app.webview.boundary;

import app.webview.compat.ProviderFacade;
import app.welvano.merchant.RustWebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

/** Reaches the installed WebView's glue through its provider factory. */
public final class ProviderAdapter implements ProviderFacade {
    private final WebViewProviderFactoryBoundaryInterface factory;

    public ProviderAdapter(WebViewProviderFactoryBoundaryInterface factory) {
        this.factory = factory;
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(StaticsBoundaryInterface.class, factory.getStatics());
    }

    @Override
    public String[] getFeatures() {
        return factory.getSupportedFeatures();
    }

    @Override
    public WebViewProviderBoundaryInterface createProvider(RustWebView webView) {
        // Each call asks the factory for a new provider bound to the given RustWebView.
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                WebViewProviderBoundaryInterface.class, factory.createWebView(webView));
    }
}
