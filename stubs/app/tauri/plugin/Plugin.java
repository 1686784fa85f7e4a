// Stand-in for Tauri's Android plug-in API (not served by any registry): keeps the activity,
// answers the permission state of the @TauriPlugin aliases (denied once a request's result came
// back ungranted), asks the activity for an alias's permissions and calls the named
// @PermissionCallback when the result arrives.
package app.tauri.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import app.tauri.PermissionState;
import app.tauri.annotation.Permission;
import app.tauri.annotation.TauriPlugin;
import app.welvano.merchant.TauriActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class Plugin {
    private final Activity hostActivity;
    private final Set<String> askedAliases = new HashSet<>();
    private final Map<Integer, Object[]> pendingRequests = new HashMap<>();
    private int nextRequestCode = 7100;

    public Plugin(Activity activity) {
        this.hostActivity = activity;
    }

    /** The page's web view is ready. */
    public void load(WebView webView) {
    }

    /** The activity is being destroyed. */
    public void c(TauriActivity activity) {
    }

    /** The activity resumed. */
    public void e() {
    }

    /** The activity restarted. */
    public void f() {
    }

    public void onNewIntent(Intent intent) {
    }

    /** The state of each permission alias. */
    public Map<String, PermissionState> a() {
        Map<String, PermissionState> states = new HashMap<>();
        for (Permission permission : aliases()) {
            boolean granted = true;
            for (String name : permission.strings()) {
                granted &= hostActivity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
            }
            states.put(permission.alias(), granted ? PermissionState.GRANTED
                    : askedAliases.contains(permission.alias()) ? PermissionState.DENIED : PermissionState.PROMPT);
        }
        return states;
    }

    public void requestPermissionForAlias(String alias, Invoke invoke, String callbackName) {
        for (Permission permission : aliases()) {
            if (permission.alias().equals(alias)) {
                int requestCode = nextRequestCode++;
                pendingRequests.put(requestCode, new Object[] {invoke, callbackName, alias});
                hostActivity.requestPermissions(permission.strings(), requestCode);
                return;
            }
        }
        throw new IllegalArgumentException("Unknown permission alias " + alias);
    }

    /** Hands a permission result from the activity to the callback its request named. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Object[] pending = pendingRequests.remove(requestCode);
        if (pending == null) {
            return;
        }
        askedAliases.add((String) pending[2]);
        try {
            getClass().getMethod((String) pending[1], Invoke.class).invoke(this, pending[0]);
        } catch (ReflectiveOperationException e) {
            ((Invoke) pending[0]).b("Permission callback failed");
        }
    }

    private Permission[] aliases() {
        TauriPlugin plugin = getClass().getAnnotation(TauriPlugin.class);
        return plugin == null ? new Permission[0] : plugin.permissions();
    }
}
