/*
 * Carries an index and a share string as command arguments. Only the share setter checks for null.
 */
package app.welvano.device;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class ShareArgsTake {
    /**
     * Starts at -1, which is never a valid array index, when no index is set.
     */
    private int index = -1;
    private String share = "";

    public final int getIndex() {
        return this.index;
    }

    public final String getShare() {
        return this.share;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setShare(String share) {
        Intrinsics.checkNotNullParameter(share, "<set-?>");
        this.share = share;
    }
}
