package app.welvano.device;

import runtime.Checks;

import app.tauri.annotation.InvokeArg;

/**
 * Invoke arguments for an item card. Photo and text each default to an empty string when omitted.
 */
@InvokeArg
public final class ItemCardArgs {
    private String photo = "";
    private String text = "";

    public final String getPhoto() {
        return this.photo;
    }

    public final String getText() {
        return this.text;
    }

    public final void setPhoto(String photo) {
        Checks.checkParameter("<set-?>", photo);
        this.photo = photo;
    }

    public final void setText(String text) {
        Checks.checkParameter("<set-?>", text);
        this.text = text;
    }
}
