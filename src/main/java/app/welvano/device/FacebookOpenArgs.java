package app.welvano.device;

import runtime.Checks;

import app.tauri.annotation.InvokeArg;

/**
 * Invoke argument holding the URL to open; empty when not supplied.
 */
@InvokeArg
public final class FacebookOpenArgs {
    private String url = "";

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        Checks.checkParameter("<set-?>", url);
        this.url = url;
    }
}
