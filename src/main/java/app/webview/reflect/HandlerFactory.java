package app.webview.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

/** Loads the WebView glue's provider factory; ClassNotFoundException when no glue is installed. */
public final class HandlerFactory {
    public static InvocationHandler createHandler()
            throws ClassNotFoundException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Class<?> glue = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false,
                HandlerFactory.class.getClassLoader());
        return (InvocationHandler) glue.getDeclaredMethod("createWebViewProviderFactory").invoke(null);
    }
}
