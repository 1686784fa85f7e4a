/*
 * Carries one integer, max, as a command argument; it is 0 when the caller sets nothing.
 */
package app.welvano.device;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class PickManyArgs {
    private int max;

    public final int getMax() {
        return this.max;
    }

    public final void setMax(int max) {
        this.max = max;
    }
}
