package systembars;

import android.view.Window;
import android.view.WindowManager;

import windowstyle.WindowStyler;

/** From API 28 the content also reaches into a display cutout on the short edges. */
public class Api28Styler extends WindowStyler {
    @Override
    public void finishSetup(Window window) {
        window.getAttributes().layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
