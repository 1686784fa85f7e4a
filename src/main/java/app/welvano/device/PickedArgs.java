/*
 * Carries a batch string and an index as command arguments. The batch setter throws on null.
 */
package app.welvano.device;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class PickedArgs {
    private String batch = "";
    /**
     * Starts at -1, which is never a valid array index, when no index is set.
     */
    private int index = -1;

    public final String getBatch() {
        return this.batch;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setBatch(String batch) {
        Intrinsics.checkNotNullParameter(batch, "<set-?>");
        this.batch = batch;
    }

    public final void setIndex(int index) {
        this.index = index;
    }
}
