/*
 * Shows a strong-biometric prompt bound to the given Cipher, titled and labelled in Swahili when
 * the language tag starts with "sw" and in English otherwise. Pressing the negative button hands
 * the Invoke to PasswordFallbackListener, while the authentication outcome goes to
 * BiometricAuthCallback together with the Invoke and the callback. Both listeners run on the
 * activity's main executor.
 */
package app.welvano.bridge;

import android.app.Activity;
import android.os.CancellationSignal;

import app.welvano.device.LocalDevicePlugin;
import app.tauri.plugin.Invoke;

import javax.crypto.Cipher;
import android.hardware.biometrics.BiometricManager;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DeviceUnlockTask implements Runnable {
  public final LocalDevicePlugin plugin;
  public final String language;
  public final Cipher cipher;
  public final Invoke invoke;
  public final Lambda callback;

  public DeviceUnlockTask(
      LocalDevicePlugin plugin,
      String language,
      Cipher cipher,
      Invoke invoke,
      Function1 callback) {
    this.plugin = plugin;
    this.language = language;
    this.cipher = cipher;
    this.invoke = invoke;
    // The callback is stored as a Kotlin Lambda and cast back to Function1 in run, so the
    // Function1 passed in must be a Lambda instance or this cast throws ClassCastException.
    this.callback = (Lambda) callback;
  }

  @Override
  public final void run() {
    // The language tag chooses the strings: "sw" or "sw-KE" gives Swahili, and "en" or anything
    // else gives English. A null tag throws at startsWith.
    String it = this.language;
    Activity activity = plugin.activity;
    android.hardware.biometrics.BiometricPrompt.Builder builder =
        new android.hardware.biometrics.BiometricPrompt.Builder(activity)
            .setTitle(
                it.startsWith("sw")
                    ? "Fungua Kioo kwenye kifaa"
                    : "Unlock Kioo locally")
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG);
    android.hardware.biometrics.BiometricPrompt prompt =
        builder
            .setNegativeButton(
                it.startsWith("sw") ? "Tumia nenosiri" : "Use password",
                activity.getMainExecutor(),
                new PasswordFallbackListener(invoke))
            .build();
    // Wrapping the cipher in a CryptoObject ties success to this cipher, and the
    // CancellationSignal is created inline and not kept.
    prompt.authenticate(
        new android.hardware.biometrics.BiometricPrompt.CryptoObject(cipher),
        new CancellationSignal(),
        activity.getMainExecutor(),
        new BiometricAuthCallback(invoke, (Function1) callback));
  }
}
