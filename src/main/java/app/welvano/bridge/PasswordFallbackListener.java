/*
 * Answers a dialog button click by passing a fixed use-your-local-password message to invoke.b;
 * the dialog and button index are ignored.
 */
package app.welvano.bridge;

import android.content.DialogInterface;

import app.tauri.plugin.Invoke;
import kotlin.jvm.internal.Intrinsics;

public final class PasswordFallbackListener implements DialogInterface.OnClickListener {
    public final Invoke invoke;

    public PasswordFallbackListener(Invoke invoke) {
        this.invoke = invoke;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Invoke invoke = this.invoke;
        Intrinsics.checkNotNullParameter(invoke, "$invoke");
        invoke.b("Use your local password.");
    }
}
