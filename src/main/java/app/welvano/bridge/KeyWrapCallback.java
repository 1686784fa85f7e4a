/*
 * Encrypts the key from KeyArgs with a cipher unlocked by a biometric prompt. It stores the result
 * and the cipher's IV as NO_WRAP base64 under "wrapped" and "iv" in the plugin's preferences. Used
 * as the function given to BiometricAuthCallback, it returns saved=true on success, and every
 * exception it throws, checked or not, reaches that callback's catch.
 */
package app.welvano.bridge;

import android.util.Base64;

import app.welvano.device.KeyArgs;
import app.welvano.device.LocalDevicePlugin;
import app.tauri.plugin.JSObject;

import javax.crypto.Cipher;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class KeyWrapCallback extends Lambda implements Function1 {
    public final KeyArgs args;
    public final LocalDevicePlugin plugin;

    public KeyWrapCallback(KeyArgs keyArgs, LocalDevicePlugin localDevicePlugin) {
        super(1);
        this.args = keyArgs;
        this.plugin = localDevicePlugin;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            Cipher cipher = (Cipher) obj;
            Intrinsics.checkNotNullParameter(cipher, "c");
            // The key arrives as base64; a malformed string makes Base64.decode throw
            // IllegalArgumentException.
            byte[] doFinal = cipher.doFinal(Base64.decode(this.args.getKey(), 2));
            // commit writes synchronously and returns false on failure, which is turned into an
            // exception so the caller reports the key as unavailable.
            if (this.plugin.prefs.edit().putString("wrapped", Base64.encodeToString(doFinal, 2)).putString("iv", Base64.encodeToString(cipher.getIV(), 2)).commit()) {
                return new JSObject().put("saved", true);
            }
            throw new IllegalStateException("Could not save biometric wrapper");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Passes the cipher's checked exceptions on unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
