package com.google.android.material.datepicker;

import android.view.View;

import r1.ClearTextEndIconDelegate;

/** Kind 1: a click on the clear-text icon empties the field. */
public final class l_2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public l_2(int kind, Object target) {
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
