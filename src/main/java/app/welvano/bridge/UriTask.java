/*
 * Runs a task tied to one Uri, selected by kind. Kinds 0, 1 and 2 open the Uri with an ACTION_VIEW
 * intent and answer opened=true, each with its own failure message. Any other kind copies the
 * Uri's content through PhotoPicker.copyPickedPhoto and answers with base64 JPEG data, or with
 * state error and a reason code.
 */
package app.welvano.bridge;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import app.welvano.device.LocalDevicePlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;
import photo.PhotoPicker;

public final class UriTask implements Runnable {
    public final LocalDevicePlugin plugin;
    public final Uri uri;
    public final Invoke invoke;
    /**
     * 0 to 2 choose a view-intent branch; anything else, negative values included, reads the Uri
     * as a photo.
     */
    public final int kind;

    public UriTask(LocalDevicePlugin localDevicePlugin, Uri uri, Invoke invoke, int i) {
        this.kind = i;
        this.plugin = localDevicePlugin;
        this.uri = uri;
        this.invoke = invoke;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Uri uri = this.uri;
                LocalDevicePlugin plugin = this.plugin;
                Intrinsics.checkNotNullParameter(plugin, "this$0");
                Invoke invoke = this.invoke;
                Intrinsics.checkNotNullParameter(invoke, "$invoke");
                try {
                    // No package is set, so the system resolves the handler from the action and
                    // Uri alone; opened=true only means an activity started.
                    plugin.activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                    invoke.d(new JSObject().put("opened", true));
                    return;
                } catch (Exception ignored) {
                    invoke.b("Facebook browser unavailable");
                    return;
                }
            }
            case 1: {
                Uri uri = this.uri;
                LocalDevicePlugin plugin = this.plugin;
                Intrinsics.checkNotNullParameter(plugin, "this$0");
                Invoke invoke = this.invoke;
                Intrinsics.checkNotNullParameter(invoke, "$invoke");
                try {
                    plugin.activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                    invoke.d(new JSObject().put("opened", true));
                    return;
                } catch (Exception ignored) {
                    invoke.b("TikTok browser unavailable");
                    return;
                }
            }
            case 2: {
                Uri uri = this.uri;
                LocalDevicePlugin plugin = this.plugin;
                Intrinsics.checkNotNullParameter(plugin, "this$0");
                Invoke invoke = this.invoke;
                Intrinsics.checkNotNullParameter(invoke, "$invoke");
                try {
                    plugin.activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                    invoke.d(new JSObject().put("opened", true));
                    return;
                } catch (Exception ignored) {
                    invoke.b("Instagram browser unavailable");
                    return;
                }
            }
            default: {
                Uri uri = this.uri;
                // The activity supplies both the content resolver that reads the Uri and the cache
                // directory passed to copyPickedPhoto.
                Context context = this.plugin.activity;
                Invoke invoke = this.invoke;
                Intrinsics.checkNotNullParameter(invoke, "$call");
                try {
                    // The Kotlin callee throws RecoveryException without declaring it
                    if (false) {
                        throw (RecoveryException) null;
                    }
                    ContentResolver contentResolver = context.getContentResolver();
                    Intrinsics.checkNotNullExpressionValue(contentResolver, "getContentResolver(...)");
                    File cacheDir = context.getCacheDir();
                    Intrinsics.checkNotNullExpressionValue(cacheDir, "getCacheDir(...)");
                    byte[] bytes = PhotoPicker.copyPickedPhoto(contentResolver, uri, cacheDir);
                    // Flag 2 is Base64.NO_WRAP, so the data arrives as one unbroken string.
                    invoke.d(new JSObject().put("state", "ok").put("mime", "image/jpeg").put("data", Base64.encodeToString(bytes, 2)));
                    return;
                } catch (RecoveryException e) {
                    // A RecoveryException reports its own reason, and any other failure becomes
                    // provider_unreadable, the same codes DeviceTask's default branch sends.
                    invoke.d(new JSObject().put("state", "error").put("code", e.reason));
                    return;
                } catch (Exception ignored) {
                    invoke.d(new JSObject().put("state", "error").put("code", "provider_unreadable"));
                    return;
                }
            }
        }
    }
}
