package app.welvano.bridge;

import android.hardware.biometrics.BiometricPrompt;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;

import javax.crypto.Cipher;

/**
 * Connects a biometric prompt to an invoke. Errors and cancels reject with the password message,
 * and success hands the unlocked cipher to the crypto callback.
 */
public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final Invoke invoke;
    public final F1.f_2 callback;

    public BiometricAuthCallback(Invoke invoke, E1.l_2 cryptoCallback) {
        this.invoke = invoke;
        this.callback = (F1.f_2) cryptoCallback;
    }

    @Override
    public final void onAuthenticationError(int i, CharSequence charSequence) {
        F1.e_2.e("message", charSequence);
        this.invoke.b("Authentication cancelled or unavailable. Use password.");
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authenticationResult) {
        F1.e_2.e("result", authenticationResult);
        try {
            Invoke invoke = this.invoke;
            F1.f_2 functionBase = this.callback;
            BiometricPrompt.CryptoObject cryptoObject = authenticationResult.getCryptoObject();
            F1.e_2.b(cryptoObject);
            Cipher cipher = cryptoObject.getCipher();
            F1.e_2.b(cipher);
            // The crypto callback's result object becomes the resolved value.
            invoke.d((JSObject) ((E1.l_2) functionBase).d(cipher));
        } catch (Exception ignored) {
            this.invoke.b("Protected key unavailable. Use password.");
        }
    }
}
