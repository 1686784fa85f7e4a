/*
 * Receives the outcome of one biometric prompt started for a plugin call. On success, the unlocked
 * cipher from the prompt's crypto object goes to the supplied function, and that function's
 * JSObject goes to invoke.d. An error, a missing crypto object or cipher, or any exception thrown
 * by the function instead sends a fixed password-fallback message through invoke.b.
 */
package app.welvano.bridge;

import android.hardware.biometrics.BiometricPrompt;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;

import javax.crypto.Cipher;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final Invoke invoke;
    public final Lambda callback;

    public BiometricAuthCallback(Invoke invoke, Function1 cryptoCallback) {
        this.invoke = invoke;
        // The function is kept as a Lambda, so the argument must be a Kotlin lambda subclass or
        // this cast throws ClassCastException.
        this.callback = (Lambda) cryptoCallback;
    }

    @Override
    public final void onAuthenticationError(int i, CharSequence charSequence) {
        Intrinsics.checkNotNullParameter(charSequence, "message");
        // The error code and system message are dropped; every error, user cancel included, gives
        // the same text.
        this.invoke.b("Authentication cancelled or unavailable. Use password.");
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authenticationResult) {
        Intrinsics.checkNotNullParameter(authenticationResult, "result");
        try {
            Invoke invoke = this.invoke;
            Lambda functionBase = this.callback;
            BiometricPrompt.CryptoObject cryptoObject = authenticationResult.getCryptoObject();
            // These checks throw when the prompt ran without a crypto object or cipher, and the
            // catch below turns that into the key-unavailable message.
            Intrinsics.checkNotNull(cryptoObject);
            Cipher cipher = cryptoObject.getCipher();
            Intrinsics.checkNotNull(cipher);
            invoke.d((JSObject) ((Function1) functionBase).invoke(cipher));
        } catch (Exception ignored) {
            this.invoke.b("Protected key unavailable. Use password.");
        }
    }
}
