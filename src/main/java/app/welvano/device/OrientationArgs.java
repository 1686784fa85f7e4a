package app.welvano.device;

import app.tauri.annotation.InvokeArg;
import kotlin.jvm.internal.Intrinsics;

/**
 * Orientation mode argument; empty string when the caller leaves it out.
 */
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
