/*
 * Clears the delegate's edit text on each click, and does nothing when no field is attached.
 */
package textfield;

import android.view.View;

/** Kind 1: a click on the clear-text icon empties the field. */
public final class EndIconClickListener implements View.OnClickListener {
    public final int kind;
    public final ClearTextEndIconDelegate delegate;

    public EndIconClickListener(int kind, ClearTextEndIconDelegate delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public void onClick(View view) {
        // Both checks keep a missing field, or a field with no text, from throwing.
        if (delegate.editText != null && delegate.editText.getText() != null) {
            delegate.editText.getText().clear();
        }
    }
}
