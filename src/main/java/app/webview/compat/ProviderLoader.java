/*
 * Builds the one process-wide ProviderFacade when the class is initialized. It wraps a proxied
 * factory boundary interface in a ProviderAdapter. A missing class falls back to NoOpProvider,
 * while any reflection failure is rethrown unchecked, which fails class initialization.
 */
package app.webview.compat;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

import app.webview.boundary.ProviderAdapter;
import app.webview.reflect.HandlerFactory;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import photo.PhotoPicker;

public abstract class ProviderLoader {
    public static final ProviderFacade provider;

    static {
        ProviderFacade loaded;
        try {
            final InvocationHandler handler = HandlerFactory.createHandler();
            loaded = new ProviderAdapter((WebViewProviderFactoryBoundaryInterface) PhotoPicker.createProxy(WebViewProviderFactoryBoundaryInterface.class, handler));
        }
        catch (ClassNotFoundException cnfe) {
            // A ClassNotFoundException yields a facade that does nothing instead of an error.
            loaded = new NoOpProvider();
        }
        catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
            throw new RuntimeException(ex);
        }
        provider = loaded;
    }
}
