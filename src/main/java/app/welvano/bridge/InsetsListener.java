/*
 * Pads the view by the system insets so its content is not drawn under the bars, then consumes
 * them so children do not apply the same padding again.
 */
package app.welvano.bridge;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
  @Override
  public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
    // From API 30 the padding covers the union of bars, cutout and keyboard, while older versions
    // fall back to the legacy system-window insets.
    if (Build.VERSION.SDK_INT >= 30) {
      Insets systemBars =
          insets.getInsets(
              WindowInsets.Type.systemBars()
                  | WindowInsets.Type.displayCutout()
                  | WindowInsets.Type.ime());
      view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
      return WindowInsets.CONSUMED;
    }
    view.setPadding(
        insets.getSystemWindowInsetLeft(),
        insets.getSystemWindowInsetTop(),
        insets.getSystemWindowInsetRight(),
        insets.getSystemWindowInsetBottom());
    return insets.consumeSystemWindowInsets();
  }
}
