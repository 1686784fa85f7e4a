package systembars;

import android.view.View;
import android.view.Window;

import windowstyle.WindowStyler;

/**
 * Edge-to-edge styling below API 26, where navigation bar buttons stay light: that bar always takes
 * its style's dark scrim.
 */
public class LegacyStyler extends WindowStyler {
    @Override
    public void applyStyle(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark) {
        super.applyStyle(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark);
        window.setNavigationBarColor(navigationBarStyle.darkScrim);
    }
}
