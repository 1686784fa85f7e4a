package app.welvano.merchant;

import callbacks.CryptoCallback;

import systembars.CopyResult;
import systembars.ShareStore;
import systembars.Defaults;
import systembars.LegacyStyler;
import systembars.Api26Styler;
import systembars.Api28Styler;
import systembars.Api29Styler;
import systembars.Api30Styler;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import kotlin.jvm.internal.Intrinsics;
import windowstyle.WindowStyler;

public final class MainActivity extends TauriActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // A saved state means the activity is being recreated with the same launch intent as
        // before.
        if (savedInstanceState != null) {
            // On recreation, mark the launch intent's shared content as already handled
            var intent = getIntent();
            if (intent != null) intent.putExtra("app.welvano.device.SHARE_TAKEN", true);
            var intent1 = getIntent();
            if (intent1 != null) intent1.putExtra("app.welvano.device.INSTAGRAM_TAKEN", true);
            var intent2 = getIntent();
            if (intent2 != null) intent2.putExtra("app.welvano.device.TIKTOK_TAKEN", true);
            var intent3 = getIntent();
            if (intent3 != null) intent3.putExtra("app.welvano.device.FACEBOOK_TAKEN", true);
        }

        final CryptoCallback brightnessFunction = CopyResult.DEFAULT;
        // Zero padding for one ShareStore and the Defaults padding for the other; both share one
        // brightness function.
        final var paddingStart = new ShareStore(0, 0, brightnessFunction);
        final var paddingEnd = new ShareStore(Defaults.horizontalPad, Defaults.verticalPad, brightnessFunction);

        final View view = getWindow().getDecorView();
        final var resources = view.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "view.resources");
        // The same function yields both the background flag here and the navigation flag below.
        final var windBackground = (boolean) brightnessFunction.evaluate(resources);

        final var resources1 = view.getResources();
        Intrinsics.checkNotNullExpressionValue(resources1, "view.resources");
        final var windNav = (boolean) brightnessFunction.evaluate(resources1);

        WindowStyler windowStyle;

        // Picks the styler for the highest API level the device reaches: 30, 29, 28, 26, otherwise
        // the legacy one.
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

        Window view1 = getWindow();
        Intrinsics.checkNotNullExpressionValue(view1, "window");
        // Styling and setup both run before super.onCreate, so they are in place before the base
        // activity's own creation work.
        windowStyle.applyStyle(paddingStart, paddingEnd, view1, view, windBackground, windNav);

        // The window is read again here; finishSetup always runs after applyStyle.
        view1 = getWindow();
        Intrinsics.checkNotNullExpressionValue(view1, "window");
        windowStyle.finishSetup(view1);

        super.onCreate(savedInstanceState);
    }
}
