package app.welvano.bridge;

import android.app.Activity;
import android.os.CancellationSignal;

import app.welvano.device.LocalDevicePlugin;
import app.tauri.plugin.Invoke;

import javax.crypto.Cipher;

public final class DeviceUnlockTask implements Runnable {
  public final LocalDevicePlugin plugin;
  public final String language;
  public final Cipher cipher;
  public final Invoke invoke;
  public final F1.f_2 callback;

  public DeviceUnlockTask(
      LocalDevicePlugin plugin,
      String language,
      Cipher cipher,
      Invoke invoke,
      E1.l_2 callback) {
    this.plugin = plugin;
    this.language = language;
    this.cipher = cipher;
    this.invoke = invoke;
    this.callback = (F1.f_2) callback;
  }

  @Override
  public final void run() {
    // A language starting with "sw" gets Swahili text; any other value gets English.
    String it = this.language;
    J.e_2.t();
    Activity activity = plugin.activity;
    android.hardware.biometrics.BiometricPrompt.Builder builder =
        d.c_2.c(J.e_2.e(activity)
            .setTitle(
                it.startsWith("sw")
                    ? "Fungua Kioo kwenye kifaa"
                    : "Unlock Kioo locally"));
    // build() needs a negative button; here it falls back to password entry for the same invoke.
    android.hardware.biometrics.BiometricPrompt prompt =
        builder
            .setNegativeButton(
                it.startsWith("sw") ? "Tumia nenosiri" : "Use password",
                activity.getMainExecutor(),
                new PasswordFallbackListener(invoke))
            .build();
    // The CancellationSignal is not kept. Callbacks run on the activity's main thread.
    prompt.authenticate(
        J.e_2.g(cipher),
        new CancellationSignal(),
        activity.getMainExecutor(),
        new BiometricAuthCallback(invoke, (E1.l_2) callback));
  }
}
