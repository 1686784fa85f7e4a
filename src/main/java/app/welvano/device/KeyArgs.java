/*
 * Carries a key and a language as command arguments, and each setter throws on null.
 */
package app.welvano.device;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class KeyArgs {
    /**
     * language starts as "en" while key starts empty, so a call that sends only a key gets "en" as
     * its language.
     */
    private String language = "en";
    private String key = "";

    public final String getKey() {
        return this.key;
    }

    public final String getLanguage() {
        return this.language;
    }

    public final void setKey(String key) {
        Intrinsics.checkNotNullParameter(key, "<set-?>");
        this.key = key;
    }

    public final void setLanguage(String language) {
        Intrinsics.checkNotNullParameter(language, "<set-?>");
        this.language = language;
    }
}
