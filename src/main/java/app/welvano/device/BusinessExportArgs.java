/*
 * Holds three string arguments for an @InvokeArg command: data, a MIME type and a name. Each
 * starts as an empty string, and each setter throws on null through a Kotlin null check.
 */
package app.welvano.device;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class BusinessExportArgs {
    /**
     * Starts empty, so a call that leaves out data reads back an empty string rather than null.
     */
    private String data = "";
    private String mime = "";
    private String name = "";

    public final String getData() {
        return this.data;
    }

    public final String getMime() {
        return this.mime;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Throws before assigning when given null, so the field never holds null.
     */
    public final void setData(String data) {
        Intrinsics.checkNotNullParameter(data, "<set-?>");
        this.data = data;
    }

    public final void setMime(String mime) {
        Intrinsics.checkNotNullParameter(mime, "<set-?>");
        this.mime = mime;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }
}
