/*
 * Runs one device request from the web layer, chosen by the action number given at construction,
 * and answers it through the Invoke. Action 0 opens the strong-biometric enroll screen, 1 removes
 * photos or a whole share from the staging directory, and 2 returns one staged photo as resized
 * base64 JPEG. Action 3 asks for a single location fix with a 15 second timeout, 4 launches the
 * photo picker, 5 lists staged shares, and any other value reads a picked photo from
 * plugin.pickedBatches. The two constructors differ only in parameter order.
 */
package app.welvano.bridge;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import app.welvano.device.LocalDevicePlugin;
import app.welvano.device.PickedArgs;
import app.welvano.device.ShareArgsTake;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSArray;
import app.tauri.plugin.JSObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import android.os.ext.SdkExtensions;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequestKt;
import androidx.activity.result.contract.ActivityResultContracts;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import photo.PhotoPicker;

public final class DeviceTask implements Runnable {
    public final LocalDevicePlugin plugin;
    public final Invoke invoke;
    /**
     * Selects the branch in run(); any value outside 0 to 5 falls to the default branch that reads
     * a picked photo.
     */
    public final int action;

    public DeviceTask(LocalDevicePlugin plugin, Invoke invoke, int action) {
        this.action = action;
        this.plugin = plugin;
        this.invoke = invoke;
    }

    @Override
    public final void run() {
        int action = this.action;
        final LocalDevicePlugin plugin = this.plugin;
        final Invoke invoke = this.invoke;
        switch (action) {
            case 0:
                Intrinsics.checkNotNullParameter(plugin, "this$0");
                Intrinsics.checkNotNullParameter(invoke, "$invoke");
                try {
                    // The enroll intent with its authenticator extra is used only from API 30;
                    // throwing here sends older devices to the same settings hint as a failed
                    // launch.
                    if (Build.VERSION.SDK_INT < 30) {
                        throw new IllegalStateException();
                    }
                    // BIOMETRIC_STRONG is the only authenticator class the enroll screen is
                    // asked for.
                    plugin.activity.startActivity(new Intent("android.settings.BIOMETRIC_ENROLL").putExtra("android.provider.extra.BIOMETRIC_AUTHENTICATORS_ALLOWED", BiometricManager.Authenticators.BIOMETRIC_STRONG));
                    invoke.c();
                    return;
                } catch (Exception ignored) {
                    invoke.b("Open Android Settings to enroll a strong fingerprint, then return to Kioo.");
                    return;
                }
            case 1:
                try {
                    // A parse failure here is caught below and reported as done=false.
                    String share = ((ShareArgsTake) invoke.parseArgs(ShareArgsTake.class)).getShare();
                    boolean done;
                    // A missing or non-array "indices" value deletes the whole share instead of
                    // selected photos.
                    JSONArray optJSONArray = new JSObject(invoke.c).optJSONArray("indices");
                    if (optJSONArray != null) {
                        File shareDir = plugin.stagingDir();
                        // At most 60 indices are read; a 75-entry array, for example, keeps only
                        // its first 60.
                        int count = Math.min(optJSONArray.length(), 60);
                        ArrayList<Integer> indices = new ArrayList<>(count);
                        for (int index = 0; index < count; index++) {
                            // An entry that is not an integer becomes -1 and is passed on to
                            // ShareStore.removePhotos unchanged.
                            indices.add(optJSONArray.optInt(index, -1));
                        }
                        done = ShareStore.removePhotos(shareDir, share, indices);
                    } else {
                        done = ShareStore.deleteShare(plugin.stagingDir(), share);
                    }
                    invoke.d(new JSObject().put("done", done));
                    return;
                } catch (Exception ignored) {
                    // Any failure, bad arguments included, is reported as done=false rather than
                    // as an error.
                    invoke.d(new JSObject().put("done", false));
                    return;
                }
            case 2:
                try {
                    // The Kotlin callees throw RecoveryException without declaring it
                    if (false) {
                        throw (RecoveryException) null;
                    }
                    ShareArgsTake shareArgsTake = (ShareArgsTake) invoke.parseArgs(ShareArgsTake.class);
                    File photo = ShareStore.getPhoto(plugin.stagingDir(), shareArgsTake.getShare(), shareArgsTake.getIndex());
                    // A null file is reported as code gone, meaning the share or index was not
                    // found in the staging directory.
                    if (photo == null) {
                        invoke.d(new JSObject().put("state", "error").put("code", "gone"));
                        return;
                    } else {
                        byte[] bArr = PhotoPicker.readResizedJpeg(photo);
                        // Flag 2 is Base64.NO_WRAP, so the data string has no line breaks.
                        invoke.d(new JSObject().put("state", "ok").put("mime", "image/jpeg").put("data", Base64.encodeToString(bArr, 2)));
                        return;
                    }
                } catch (RecoveryException e) {
                    // A RecoveryException sends its own reason code; any other exception becomes
                    // invalid_photo.
                    invoke.d(new JSObject().put("state", "error").put("code", e.reason));
                    return;
                } catch (Exception ignored) {
                    invoke.d(new JSObject().put("state", "error").put("code", "invalid_photo"));
                    return;
                }
            case 3:
                Context context = plugin.activity;
                LocationManager locationManager = (LocationManager) context.getSystemService(LocationManager.class);
                final Handler handler = new Handler(Looper.getMainLooper());
                // The finished flag lets only the first of fix, timeout or failure answer the
                // call, and the holder lets the timeout, built before the listener, reach it
                // later.
                final Ref.BooleanRef locationFinishedFlag = new Ref.BooleanRef();
                final Ref.ObjectRef listenerHolder = new Ref.ObjectRef();
                final LocationTimeout locationTimeout = new LocationTimeout(locationFinishedFlag, locationManager, listenerHolder, invoke);
                // The listener is stored after the timeout exists because each refers to the
                // other; LocationTimeout reads it from listenerHolder when it runs.
                listenerHolder.element = new GpsListener(locationFinishedFlag, handler, locationTimeout, locationManager, invoke);
                try {
                    // GPS is chosen only when fine location is granted (checkSelfPermission
                    // returns 0) and the GPS provider is on; otherwise the network provider is
                    // used.
                    String provider = context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0 && locationManager.isProviderEnabled("gps") ? "gps" : "network";
                    // If the chosen provider is off, the call is answered at once and no listener
                    // is registered.
                    if (!locationManager.isProviderEnabled(provider)) {
                        invoke.b("GPS unavailable. Place the pin manually.");
                        return;
                    }
                    GpsListener listener = (GpsListener) listenerHolder.element;
                    if (listener == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("listener");
                        throw null;
                    }
                    // Zero minimum time and distance request every update, delivered on the main
                    // looper, the same looper the timeout handler posts to.
                    locationManager.requestLocationUpdates(provider, 0L, 0.0f, listener, Looper.getMainLooper());
                    // The timeout runs after 15000 ms unless the listener removes it on the first
                    // fix.
                    handler.postDelayed(locationTimeout, 15000L);
                    return;
                } catch (Exception ignored) {
                    // Setting the flag first keeps a late fix or timeout from answering after the
                    // failure message.
                    locationFinishedFlag.element = true;
                    handler.removeCallbacks(locationTimeout);
                    GpsListener listener = (GpsListener) listenerHolder.element;
                    if (listener == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("listener");
                        throw null;
                    }
                    locationManager.removeUpdates(listener);
                    invoke.b("GPS unavailable. Place the pin manually.");
                    return;
                }
            case 4:
                // Only one picker call is held at a time: a call still waiting is answered with
                // state cancelled before the new one replaces it.
                Invoke pending = plugin.pendingPhotoInvoke;
                if (pending != null) {
                    pending.d(new JSObject().put("state", "cancelled"));
                }
                plugin.pendingPhotoInvoke = invoke;
                try {
                    // If the launcher field chosen below is still null after this, checkNotNull
                    // throws into the catch.
                    plugin.ensurePhotoLauncher();
                    // The media picker is used on API 33 and up, or on 30 to 32 when the R extension version is
                    // at least 2. Other devices fall back to a content picker filtered to images.
                    if (Build.VERSION.SDK_INT >= 33 || (Build.VERSION.SDK_INT >= 30 && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2)) {
                        ActivityResultLauncher pickerLauncher = plugin.photoPickLauncher;
                        Intrinsics.checkNotNull(pickerLauncher);
                        pickerLauncher.launch(PickVisualMediaRequestKt.PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE));
                        return;
                    } else {
                        ActivityResultLauncher pickerLauncher2 = plugin.legacyPhotoPickLauncher;
                        Intrinsics.checkNotNull(pickerLauncher2);
                        pickerLauncher2.launch("image/*");
                        return;
                    }
                } catch (Exception ignored) {
                    // Clearing pendingPhotoInvoke keeps a later picker result from answering a call
                    // that has already failed.
                    plugin.pendingPhotoInvoke = null;
                    invoke.d(new JSObject().put("state", "error").put("code", "picker_unavailable"));
                    return;
                }
            case 5:
                try {
                    JSArray shares = new JSArray();
                    // Each share becomes one JSObject; photoIndices fills the "left" array and a
                    // null text is sent as an empty string.
                    for (ShareInfo shareInfo : (List<ShareInfo>) ShareStore.listShares(plugin.stagingDir())) {
                        JSArray left = new JSArray();
                        Iterator<Integer> it = shareInfo.photoIndices.iterator();
                        while (it.hasNext()) {
                            left.put(it.next().intValue());
                        }
                        shares.put(new JSObject().put("id", shareInfo.id).put("photos", shareInfo.photos).put("left", left).put("notImages", shareInfo.notImages).put("tooLarge", shareInfo.tooLarge).put("over", shareInfo.over).put("unreadable", shareInfo.unreadable).put("text", shareInfo.text != null ? shareInfo.text : ""));
                    }
                    invoke.d(new JSObject().put("state", "on").put("shares", shares));
                    return;
                } catch (Exception ignored) {
                    // Any failure drops the whole list and reports only state error.
                    invoke.d(new JSObject().put("state", "error"));
                    return;
                }
            default:
                try {
                    // The Kotlin callees throw RecoveryException without declaring it
                    if (false) {
                        throw (RecoveryException) null;
                    }
                    PickedArgs pickedArgs = (PickedArgs) invoke.parseArgs(PickedArgs.class);
                    Uri uri = null;
                    // Only the lookup is done under the pickedBatches lock. The read of the Uri
                    // happens after the lock is released.
                    synchronized (plugin.pickedBatches) {
                        // An unknown batch id gives null here and the index is range-checked, so
                        // both cases leave uri null.
                        List list = (List) plugin.pickedBatches.get(pickedArgs.getBatch());
                        if (list != null) {
                            int index = pickedArgs.getIndex();
                            if (index >= 0 && index < list.size()) {
                                uri = (Uri) list.get(index);
                            }
                        }
                    }
                    // Code gone covers an unknown batch and an out-of-range index alike.
                    if (uri == null) {
                        invoke.d(new JSObject().put("state", "error").put("code", "gone"));
                        return;
                    }
                    ContentResolver contentResolver = plugin.activity.getContentResolver();
                    Intrinsics.checkNotNullExpressionValue(contentResolver, "getContentResolver(...)");
                    File cacheDir = plugin.activity.getCacheDir();
                    Intrinsics.checkNotNullExpressionValue(cacheDir, "getCacheDir(...)");
                    // The returned bytes are sent below as NO_WRAP base64 with a JPEG MIME type.
                    byte[] bytes = PhotoPicker.copyPickedPhoto(contentResolver, uri, cacheDir);
                    invoke.d(new JSObject().put("state", "ok").put("mime", "image/jpeg").put("data", Base64.encodeToString(bytes, 2)));
                    return;
                } catch (RecoveryException e) {
                    invoke.d(new JSObject().put("state", "error").put("code", e.reason));
                    return;
                } catch (Exception ignored) {
                    // A RecoveryException keeps its own reason; any other failure is reported as
                    // provider_unreadable.
                    invoke.d(new JSObject().put("state", "error").put("code", "provider_unreadable"));
                    return;
                }
        }
    }

    /**
     * Same fields as the first constructor, with the Invoke taken first.
     */
    public DeviceTask(Invoke invoke, LocalDevicePlugin plugin, int action) {
        this.action = action;
        this.invoke = invoke;
        this.plugin = plugin;
    }
}
