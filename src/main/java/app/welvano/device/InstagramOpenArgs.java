/*
 * Carries one url argument for an invoked command; it starts empty, and its setter throws on null.
 */
package app.welvano.device;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class InstagramOpenArgs {
    private String url = "";

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "<set-?>");
        this.url = url;
    }
}
