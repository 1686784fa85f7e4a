/*
 * Carries the text, action and recipient for a share command. All three start empty, and each
 * setter throws on null.
 */
package app.welvano.device;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class ShareArgs {
    private String text = "";
    private String action = "";
    private String recipient = "";

    public final String getAction() {
        return this.action;
    }

    public final String getRecipient() {
        return this.recipient;
    }

    public final String getText() {
        return this.text;
    }

    public final void setAction(String action) {
        Intrinsics.checkNotNullParameter(action, "<set-?>");
        this.action = action;
    }

    /**
     * Rejects null, so the recipient reads back as an empty string when none is given.
     */
    public final void setRecipient(String recipient) {
        Intrinsics.checkNotNullParameter(recipient, "<set-?>");
        this.recipient = recipient;
    }

    public final void setText(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text = text;
    }
}
