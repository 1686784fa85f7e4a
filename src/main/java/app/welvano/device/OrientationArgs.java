package app.welvano.device;

import runtime.Checks;

import app.tauri.annotation.InvokeArg;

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
        Checks.checkParameter("<set-?>", mode);
        this.mode = mode;
    }
}
