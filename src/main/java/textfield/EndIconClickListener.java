package textfield;

import android.view.View;

/** Kind 1: a click on the clear-text icon empties the field. */
public final class EndIconClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public EndIconClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        ClearTextEndIconDelegate delegate = (ClearTextEndIconDelegate) target;
        if (delegate.editText != null && delegate.editText.getText() != null) {
            delegate.editText.getText().clear();
        }
    }
}
