/*
 * One Runnable serves three jobs, chosen by kind. Each public constructor fills the fields its
 * kind reads, and run switches on kind. Kinds 3 and 4 answer through the Invoke. Every other kind,
 * including 5, falls to the default branch. That branch stores the streams and text with
 * ShareStore and then posts PluginTask(plugin, 4) to the UI thread.
 */
package tasks;

import android.content.Intent;
import android.net.Uri;

import app.tauri.plugin.Invoke;
import app.welvano.bridge.PluginTask;
import app.welvano.bridge.RecoveryCustody;
import app.welvano.bridge.ShareStore;
import app.welvano.device.LocalDevicePlugin;
import app.welvano.device.RecoveryArgs;
import app.welvano.device.ShareArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * Kind 3 runs a recovery operation, kind 4 sends a receipt's text, and kind 5 stores an incoming
 * share and then tells the page.
 */
public final class ActionTask implements Runnable {
    public final LocalDevicePlugin plugin;
    public final Invoke invoke;
    public final Object args;
    public final List streams;
    public final String text;
    public final int kind;

    /**
     * The caller must pair the kind with the matching constructor: kind 3 casts args to
     * RecoveryArgs, kind 4 casts it to ShareArgs, and any other kind reads streams and text.
     */
    public ActionTask(Invoke invoke, LocalDevicePlugin plugin, RecoveryArgs args, int kind) {
        this(plugin, invoke, args, null, null, kind);
    }

    public ActionTask(ShareArgs args, LocalDevicePlugin plugin, Invoke invoke, int kind) {
        this(plugin, invoke, args, null, null, kind);
    }

    /**
     * This constructor leaves invoke null. The default branch never touches it and drops any
     * exception, so nothing is reported back for a stored share.
     */
    public ActionTask(LocalDevicePlugin plugin, List streams, String text, int kind) {
        this(plugin, null, null, streams, text, kind);
    }

    private ActionTask(LocalDevicePlugin plugin, Invoke invoke, Object args, List streams, String text, int kind) {
        this.plugin = plugin;
        this.invoke = invoke;
        this.args = args;
        this.streams = streams;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                RecoveryArgs recoveryArgs = (RecoveryArgs) args;
                try {
                    // If the operation or invoke.d throws, the fixed message goes to invoke.b and
                    // the exception's details are dropped.
                    invoke.d(RecoveryCustody.INSTANCE.operation(plugin.activity, recoveryArgs.getOperation(), recoveryArgs.getPayload()));
                } catch (Exception ignored) {
                    invoke.b("Recovery unavailable.");
                }
                return;
            }
            case 4: {
                ShareArgs shareArgs = (ShareArgs) args;
                try {
                    // "sms" opens a text to the recipient; any other action shares the text.
                    Intent intent = "sms".equals(shareArgs.getAction())
                            ? new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(shareArgs.getRecipient())))
                                    .putExtra("sms_body", shareArgs.getText())
                            : Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                                    .putExtra(Intent.EXTRA_TEXT, shareArgs.getText()), null);
                    // invoke.c runs only after startActivity returns without throwing.
                    plugin.activity.startActivity(intent);
                    invoke.c();
                } catch (Exception ignored) {
                    invoke.b("Sharing unavailable.");
                }
                return;
            }
            default: {
                try {
                    // The streams are copied into a new ArrayList before storing, and the share is
                    // stamped with the current time in milliseconds.
                    ShareStore.createShare(plugin.stagingDir(), new ArrayList(streams), text, System.currentTimeMillis());
                    // The page task is posted only after createShare returns, so it follows a
                    // completed store.
                    plugin.activity.runOnUiThread(new PluginTask(plugin, 4));
                } catch (Exception ignored) {
                }
            }
        }
    }
}
