/*
 * Carries one mode string as a command argument; it starts empty, and its setter throws on null.
 */
package app.welvano.device;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class OrientationArgs {
    private String mode = "";

    public final String getMode() {
        return this.mode;
    }

    public final void setMode(String mode) {
        Intrinsics.checkNotNullParameter(mode, "<set-?>");
        this.mode = mode;
    }
}
