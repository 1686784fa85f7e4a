package app.welvano.device;

import runtime.Checks;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class TikTokOpenArgs {
    private String url = "";

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        Checks.checkParameter("<set-?>", url);
        this.url = url;
    }
}
