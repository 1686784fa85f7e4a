package r1;

import android.animation.ValueAnimator;

/** Moves the clear-text icon with an animation: kind 0 its alpha, kind 1 its scale. */
public final class b_2 implements ValueAnimator.AnimatorUpdateListener {
    public final ClearTextEndIconDelegate delegate;
    public final int kind;

    public b_2(ClearTextEndIconDelegate delegate, int kind) {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float value = (Float) animator.getAnimatedValue();
        if (kind == 0) {
            delegate.d.setAlpha(value);
        } else {
            delegate.d.setScaleX(value);
            delegate.d.setScaleY(value);
        }
    }
}
