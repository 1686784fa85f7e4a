package app.welvano.bridge;

import android.net.Uri;

import app.welvano.device.LocalDevicePlugin;

import java.util.List;

/**
 * Receives picker results. Kinds 0 and 2 get a list of Uris. Kinds 1, 3 and 4 get a single Uri
 * that may be null.
 */
public final class PickResultHandler implements c.b_2 {
    public final LocalDevicePlugin plugin;
    public final int kind;

    public PickResultHandler(LocalDevicePlugin localDevicePlugin, int i) {
        this.kind = i;
        this.plugin = localDevicePlugin;
    }

    @Override
    public final void a(Object obj) {
        switch (this.kind) {
            case 0: {
                List list = (List) obj;
                LocalDevicePlugin plugin = this.plugin;
                F1.e_2.e("this$0", plugin);
                F1.e_2.b(list);
                plugin.addPickedPhotos(list);
                return;
            }
            case 1: {
                Uri uri = (Uri) obj;
                LocalDevicePlugin plugin = this.plugin;
                F1.e_2.e("this$0", plugin);
                // A null Uri is never passed to Q1.a_2.s; v1.o_2.d goes to addPickedPhotos
                // instead.
                plugin.addPickedPhotos(uri != null ? Q1.a_2.s(uri) : v1.o_2.d);
                return;
            }
            case 2: {
                List list = (List) obj;
                LocalDevicePlugin plugin = this.plugin;
                F1.e_2.e("this$0", plugin);
                F1.e_2.b(list);
                plugin.addPickedPhotos(list);
                return;
            }
            case 3: {
                Uri uri = (Uri) obj;
                LocalDevicePlugin plugin = this.plugin;
                F1.e_2.e("this$0", plugin);
                // The Uri is passed on even when null, so resolveUri receives null as well.
                plugin.resolveUri(uri);
                return;
            }
            default: {
                Uri uri = (Uri) obj;
                LocalDevicePlugin plugin = this.plugin;
                F1.e_2.e("this$0", plugin);
                plugin.resolveUri(uri);
                return;
            }
        }
    }
}
