/*
 * Reacts to accessibility touch-exploration changes for a dropdown-menu end icon. When the
 * delegate's AutoCompleteTextView exists and is not editable, the icon is marked not important for
 * accessibility while exploration is on, and important again when it turns off.
 */
package textfield;

import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {

    public final DropdownMenuEndIconDelegate delegate;

    public TouchExplorationListener(DropdownMenuEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        DropdownMenuEndIconDelegate delegate = this.delegate;
        // Read fresh on each callback, so the listener sees the delegate's current view.
        AutoCompleteTextView autoCompleteTextView = delegate.autoCompleteTextView;
        // Skipped when there is no AutoCompleteTextView or its field is editable.
        if (autoCompleteTextView != null && !EditTextUtils.isEditable(autoCompleteTextView)) {
            delegate.endIconView.setImportantForAccessibility(enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }
}
