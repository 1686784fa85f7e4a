/*
 * Opens the system share chooser for a given intent and reports the outcome to the call. Both
 * kinds run the same steps and differ only in the failure message passed to invoke.b: kind 0 adds
 * a hint to save the file. invoke.c is called once startActivity returns, which shows the chooser
 * started, not that anything was shared.
 */
package app.welvano.bridge;

import android.content.Intent;

import app.welvano.device.LocalDevicePlugin;
import app.tauri.plugin.Invoke;
import kotlin.jvm.internal.Intrinsics;

public final class ShareTask implements Runnable {
    public final LocalDevicePlugin plugin;
    public final Intent intent;
    public final Invoke invoke;
    /**
     * 0 picks the message with the save-file hint; every other value uses the short message.
     */
    public final int kind;

    public ShareTask(LocalDevicePlugin localDevicePlugin, Intent intent, Invoke invoke, int i) {
        this.kind = i;
        this.plugin = localDevicePlugin;
        this.intent = intent;
        this.invoke = invoke;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                LocalDevicePlugin plugin = this.plugin;
                Intrinsics.checkNotNullParameter(plugin, "this$0");
                Intent intent = this.intent;
                Intrinsics.checkNotNullParameter(intent, "$send");
                Invoke invoke = this.invoke;
                Intrinsics.checkNotNullParameter(invoke, "$invoke");
                try {
                    // A null title leaves the chooser heading to the system; if startActivity
                    // throws, the catch sends the failure message instead.
                    plugin.activity.startActivity(Intent.createChooser(intent, null));
                    invoke.c();
                    return;
                } catch (Exception ignored) {
                    invoke.b("Sharing unavailable. Save the file instead.");
                    return;
                }
            }
            default: {
                LocalDevicePlugin plugin = this.plugin;
                Intrinsics.checkNotNullParameter(plugin, "this$0");
                Intent intent = this.intent;
                Intrinsics.checkNotNullParameter(intent, "$send");
                Invoke invoke = this.invoke;
                Intrinsics.checkNotNullParameter(invoke, "$invoke");
                try {
                    plugin.activity.startActivity(Intent.createChooser(intent, null));
                    invoke.c();
                    return;
                } catch (Exception ignored) {
                    invoke.b("Sharing unavailable.");
                    return;
                }
            }
        }
    }
}
