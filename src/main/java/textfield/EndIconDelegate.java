package textfield;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.internal.CheckableImageButton;

/**
 * One end-icon mode of a text field. The host calls afterEditTextChanged() after the text
 * changes, onEditTextAttached() when the field is attached, onSuffixVisibilityChanged() when the
 * suffix shows or hides, setUp() to set the mode up and tearDown() to tear it down; the two
 * resource id getters give its description and icon, the listener getters its listeners.
 */
public abstract class EndIconDelegate {
    public final EndCompoundLayout endLayout;
    public final CheckableImageButton endIconView;

    public EndIconDelegate(EndCompoundLayout endLayout) {
        this.endLayout = endLayout;
        this.endIconView = endLayout.endIconView;
    }

    public void afterEditTextChanged() {
    }

    public int getIconContentDescriptionResId() {
        return 0;
    }

    public int getIconDrawableResId() {
        return 0;
    }

    public View.OnFocusChangeListener getOnEditTextFocusChangeListener() {
        return null;
    }

    public View.OnClickListener getOnIconClickListener() {
        return null;
    }

    public View.OnFocusChangeListener getOnIconViewFocusChangeListener() {
        return null;
    }

    public void onEditTextAttached(EditText editText) {
    }

    public void onSuffixVisibilityChanged(boolean visible) {
    }

    public void setUp() {
    }

    public void tearDown() {
    }
}
