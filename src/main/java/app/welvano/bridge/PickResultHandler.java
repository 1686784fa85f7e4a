/*
 * Routes a picker result to the plugin by the kind given at construction. Kinds 0 and 2 pass a
 * list of Uris to deliverMultiPhotoResult. Kind 1 turns a single Uri into a one-element list, or
 * an empty list when nothing was picked. Kind 3 and any other value pass the single Uri, possibly
 * null, to deliverPhotoResult. O is unchecked, so a result of the wrong type for the kind throws
 * ClassCastException at the cast.
 */
package app.welvano.bridge;

import android.net.Uri;

import app.welvano.device.LocalDevicePlugin;

import java.util.List;
import androidx.activity.result.ActivityResultCallback;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import photo.PhotoPicker;

public final class PickResultHandler<O> implements ActivityResultCallback<O> {
    public final LocalDevicePlugin plugin;
    /**
     * Must match the result type of the launcher this handler is registered with: a list for 0 and
     * 2, a single Uri otherwise.
     */
    public final int kind;

    public PickResultHandler(LocalDevicePlugin localDevicePlugin, int i) {
        this.kind = i;
        this.plugin = localDevicePlugin;
    }

    @Override
    public final void onActivityResult(O obj) {
        switch (this.kind) {
            case 0: {
                List list = (List) obj;
                LocalDevicePlugin plugin = this.plugin;
                Intrinsics.checkNotNullParameter(plugin, "this$0");
                // checkNotNull throws NullPointerException if the picker hands back a null list.
                Intrinsics.checkNotNull(list);
                plugin.deliverMultiPhotoResult(list);
                return;
            }
            case 1: {
                Uri uri = (Uri) obj;
                LocalDevicePlugin plugin = this.plugin;
                Intrinsics.checkNotNullParameter(plugin, "this$0");
                // A null Uri is never passed to toSingletonList; an empty list goes to deliverMultiPhotoResult
                // instead.
                plugin.deliverMultiPhotoResult(uri != null ? PhotoPicker.toSingletonList(uri) : CollectionsKt.emptyList());
                return;
            }
            case 2: {
                List list = (List) obj;
                LocalDevicePlugin plugin = this.plugin;
                Intrinsics.checkNotNullParameter(plugin, "this$0");
                Intrinsics.checkNotNull(list);
                plugin.deliverMultiPhotoResult(list);
                return;
            }
            case 3: {
                Uri uri = (Uri) obj;
                LocalDevicePlugin plugin = this.plugin;
                Intrinsics.checkNotNullParameter(plugin, "this$0");
                // The Uri is passed on even when null, so deliverPhotoResult receives null as well.
                plugin.deliverPhotoResult(uri);
                return;
            }
            default: {
                Uri uri = (Uri) obj;
                LocalDevicePlugin plugin = this.plugin;
                Intrinsics.checkNotNullParameter(plugin, "this$0");
                plugin.deliverPhotoResult(uri);
                return;
            }
        }
    }
}
