/*
 * Carries an operation name and a payload string as command arguments. Both start empty, and each
 * setter throws on null.
 */
package app.welvano.device;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class RecoveryArgs {
    /**
     * Both fields start empty, so an unset operation reads back as an empty string, not null.
     */
    private String operation = "";
    private String payload = "";

    public final String getOperation() {
        return this.operation;
    }

    public final String getPayload() {
        return this.payload;
    }

    public final void setOperation(String operation) {
        Intrinsics.checkNotNullParameter(operation, "<set-?>");
        this.operation = operation;
    }

    public final void setPayload(String payload) {
        Intrinsics.checkNotNullParameter(payload, "<set-?>");
        this.payload = payload;
    }
}
