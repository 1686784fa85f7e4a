/*
 * Drives the clear-text icon from a running animator. On each frame the animated value becomes the
 * icon's alpha for kind 0, or its X and Y scale for any other kind.
 */
package textfield;

import android.animation.ValueAnimator;

/** Moves the clear-text icon with an animation: kind 0 its alpha, kind 1 its scale. */
public final class EndIconAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ClearTextEndIconDelegate delegate;
    public final int kind;

    public EndIconAnimatorUpdateListener(ClearTextEndIconDelegate delegate, int kind) {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The unboxing cast requires a float-valued animator; any other value type throws
        // ClassCastException.
        float value = (Float) animator.getAnimatedValue();
        if (kind == 0) {
            delegate.endIconView.setAlpha(value);
        } else {
            delegate.endIconView.setScaleX(value);
            delegate.endIconView.setScaleY(value);
        }
    }
}
