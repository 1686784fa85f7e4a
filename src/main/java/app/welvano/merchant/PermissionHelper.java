package app.welvano.merchant;

import compat.PermissionCheck;

import android.content.Context;

import runtime.Checks;

public final class PermissionHelper {
    /**
     * True only when every permission is granted; stops at the first non-zero check result. An
     * empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        String[] requested = permissions;
        int length = requested.length;
        int i = 0;
        while (i < length) {
            String permission = requested[i];
            i++;
            Checks.checkNotNull(context);
            if (PermissionCheck.checkSelfPermission(context, permission) != 0) {
                return false;
            }
        }
        return true;
    }
}
