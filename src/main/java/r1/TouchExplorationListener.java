package r1;

import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;

import s0.V_2;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {

    public final k_2 delegate;

    public TouchExplorationListener(k_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean bl2) {
        k_2 delegate = this.delegate;
        AutoCompleteTextView autoCompleteTextView = delegate.h;
        // Skipped when there is no AutoCompleteTextView or V_2.v returns true.
        if (autoCompleteTextView != null && !V_2.v(autoCompleteTextView)) {
            delegate.d.setImportantForAccessibility(bl2 ? 2 : 1);
        }
    }
}
