/*
 * Obtains the glue's provider factory by reflection. It loads SupportLibReflectionUtil from the
 * WebView class loader on API 28 and up, and from this class's own loader below that. It then
 * calls the static createWebViewProviderFactory.
 */
package app.webview.reflect;

import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

/** Loads the WebView glue's provider factory; ClassNotFoundException when no glue is installed. */
public final class HandlerFactory {
    public static InvocationHandler createHandler()
            throws ClassNotFoundException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        // Passing false loads the class without running its static initializers.
        Class<?> glue = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false,
                Build.VERSION.SDK_INT >= 28 ? WebView.getWebViewClassLoader() : HandlerFactory.class.getClassLoader());
        // The receiver is null because the method is static; reflection failures propagate to the
        // caller.
        return (InvocationHandler) glue.getDeclaredMethod("createWebViewProviderFactory").invoke(null);
    }
}
