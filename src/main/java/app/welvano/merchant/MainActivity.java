/*
 * Styles the system bars before the Tauri activity sets itself up. When the activity is recreated,
 * it first marks the shared content in the launch intent as taken. It then builds status and
 * navigation bar styles that share one night-mode check and picks a window styler by API level. It
 * applies the styles and only then calls the parent onCreate.
 */
package app.welvano.merchant;

import kotlin.jvm.functions.Function1;

import systembars.NightModeDetector;
import systembars.SystemBarStyle;
import systembars.Defaults;
import systembars.LegacyStyler;
import systembars.Api26Styler;
import systembars.Api28Styler;
import systembars.Api29Styler;
import systembars.Api30Styler;

import android.os.Build;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import kotlin.jvm.internal.Intrinsics;
import windowstyle.WindowStyler;

public final class MainActivity extends TauriActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // savedInstanceState is non-null only when the activity is being recreated, so a fresh
        // launch leaves these extras unset.
        if (savedInstanceState != null) {
            // On recreation, mark the launch intent's shared content as already handled
            var intent = getIntent();
            if (intent != null) intent.putExtra("app.welvano.device.SHARE_TAKEN", true);
            if (intent != null) intent.putExtra("app.welvano.device.INSTAGRAM_TAKEN", true);
            if (intent != null) intent.putExtra("app.welvano.device.TIKTOK_TAKEN", true);
            if (intent != null) intent.putExtra("app.welvano.device.FACEBOOK_TAKEN", true);
        }

        // Decides from Resources whether the bars are dark, and is called once for each bar below.
        final Function1<Resources, Boolean> brightnessFunction = NightModeDetector.DEFAULT;
        // A transparent status bar and the default scrims for the navigation bar; both share one
        // brightness function.
        final var statusBarStyle = new SystemBarStyle(0, 0, brightnessFunction);
        final var navigationBarStyle = new SystemBarStyle(Defaults.lightScrim, Defaults.darkScrim, brightnessFunction);

        final View view = getWindow().getDecorView();
        final var resources = view.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "view.resources");
        // Both flags come from the same function and the same decor-view resources, so they always
        // get the same value.
        final boolean statusBarIsDark = brightnessFunction.invoke(resources);

        final var resources1 = view.getResources();
        Intrinsics.checkNotNullExpressionValue(resources1, "view.resources");
        final boolean navigationBarIsDark = brightnessFunction.invoke(resources1);

        WindowStyler windowStyle;

        // The levels are checked from highest to lowest, so the newest matching styler wins. API
        // 29 gets Api29Styler, API 27 gets Api26Styler, and API 25 or lower gets LegacyStyler.
        if (Build.VERSION.SDK_INT >= 30) {
            windowStyle = new Api30Styler();
        } else if (Build.VERSION.SDK_INT >= 29) {
            windowStyle = new Api29Styler();
        } else if (Build.VERSION.SDK_INT >= 28) {
            windowStyle = new Api28Styler();
        } else if (Build.VERSION.SDK_INT >= 26) {
            windowStyle = new Api26Styler();
        } else {
            windowStyle = new LegacyStyler();
        }

        Window window = getWindow();
        Intrinsics.checkNotNullExpressionValue(window, "window");
        // The styles and darkness flags are applied first; finishSetup then runs on the same
        // styler instance.
        windowStyle.applyStyle(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark);

        window = getWindow();
        Intrinsics.checkNotNullExpressionValue(window, "window");
        windowStyle.finishSetup(window);

        // The parent onCreate is called last, after the window has been styled.
        super.onCreate(savedInstanceState);
    }
}
