package app.welvano.merchant;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.pm.PackageManager;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionHelper {
    /**
     * True only when every permission is granted; stops at the first one denied. An
     * empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        String[] requested = permissions;
        int length = requested.length;
        int i = 0;
        while (i < length) {
            String permission = requested[i];
            i++;
            Intrinsics.checkNotNull(context);
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
