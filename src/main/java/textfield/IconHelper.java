package textfield;

import android.view.View;

import com.google.android.material.internal.CheckableImageButton;

public final class IconHelper {
    /** An icon takes clicks when it has a click listener, long clicks when given a long-click listener. */
    public static void setIconClickable(CheckableImageButton icon, View.OnLongClickListener onLongClickListener) {
        boolean clickable = icon.hasOnClickListeners();
        boolean longClickable = onLongClickListener != null;
        boolean focusable = clickable || longClickable;
        icon.setFocusable(focusable);
        icon.setClickable(clickable);
        icon.setPressable(clickable);
        icon.setLongClickable(longClickable);
        icon.setImportantForAccessibility(focusable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
}
