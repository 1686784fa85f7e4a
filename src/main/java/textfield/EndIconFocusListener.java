package textfield;

import android.view.View;

/** Kind 0: a focus change on the field or icon shows or hides the clear-text icon. */
public final class EndIconFocusListener implements View.OnFocusChangeListener {
    public final ClearTextEndIconDelegate delegate;
    public final int kind;

    public EndIconFocusListener(ClearTextEndIconDelegate delegate, int kind) {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        delegate.animateIcon(delegate.shouldShowIcon());
    }
}
