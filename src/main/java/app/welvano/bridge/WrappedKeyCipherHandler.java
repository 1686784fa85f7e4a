/*
 * Kotlin one-argument function whose behaviour depends on mode. In mode 0 the argument is a Cipher
 * the caller has already initialised: the Base64 string stored under "wrapped" in the plugin's
 * prefs runs through one doFinal call, and the Base64 result is returned in a JSObject under
 * "key". Any other mode turns an element into a string.
 */
package app.welvano.bridge;

import android.util.Base64;

import app.welvano.device.LocalDevicePlugin;
import app.tauri.plugin.JSObject;

import javax.crypto.Cipher;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class WrappedKeyCipherHandler extends Lambda implements Function1 {

    public final int mode;

    public final Object target;

    public WrappedKeyCipherHandler(int mode, Object target) {
        super(1);
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object invoke(Object object) {
        try {
            switch (this.mode) {
                case 0: {
                    Cipher cipher = (Cipher) object;
                    JSObject result = new JSObject();
                    String wrapped = ((LocalDevicePlugin) this.target).prefs.getString("wrapped", "");
                    // Flag 2 is Base64.NO_WRAP, so the encoded key carries no line breaks.
                    return result.put("key", Base64.encodeToString(cipher.doFinal(Base64.decode(wrapped, 2)), 2));
                }
                default:
                    // Printing a marker when the element is the target itself stops a collection
                    // that contains itself from recursing forever during toString.
                    return object == this.target ? "(this Collection)" : String.valueOf(object);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
