package app.welvano.device;

import runtime.Checks;

import app.tauri.annotation.InvokeArg;

/**
 * Invoke arguments for a business export. Data, mime and name each default to an empty string when
 * the caller leaves them out.
 */
@InvokeArg
public final class BusinessExportArgs {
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

    public final void setData(String data) {
        Checks.checkParameter("<set-?>", data);
        this.data = data;
    }

    public final void setMime(String mime) {
        Checks.checkParameter("<set-?>", mime);
        this.mime = mime;
    }

    public final void setName(String name) {
        Checks.checkParameter("<set-?>", name);
        this.name = name;
    }
}
