/*
 * Checks what MainActivity sets up on launch: it draws edge to edge with the web view as the first
 * content child, registers the plugin's network callback, requests network-state permission in the
 * manifest, leaves FLAG_SECURE off and resizes for the keyboard. Destroying the activity must shut
 * down the plugin's executor.
 */
package app.welvano.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsEdgeToEdgeWithTheWebViewAndALoadedPlugin() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Window window = activity.getWindow();

        // A false mDecorFitsSystemWindows means the window draws behind the system bars, and the
        // content pads itself with insets instead.
        assertFalse(ReflectionHelpers.<Boolean>getField(window, "mDecorFitsSystemWindows"));
        assertEquals(0xE6FFFFFF, window.getNavigationBarColor());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.plugin.webView, content.getChildAt(0));
        assertTrue(shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()
                .contains(activity.plugin.getNetworkWatcher()));
        assertTrue(Arrays.asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.ACCESS_NETWORK_STATE));
        // FLAG_SECURE is off, so the screen can be captured and shown in recents.
        assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                window.getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        // Destroying through the controller runs the full lifecycle, which must shut the plugin's
        // executor down.
        controller.destroy();
        assertTrue(activity.plugin.getExecutor().isShutdown());
    }
}
