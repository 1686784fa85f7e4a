package textfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Kind 0 shows the clear-text icon when its show animation starts; kind 1 hides it when its hide ends. */
public final class EndIconAnimatorListener extends AnimatorListenerAdapter {
    public final ClearTextEndIconDelegate delegate;
    public final int kind;

    public EndIconAnimatorListener(ClearTextEndIconDelegate delegate, int kind) {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (kind == 0) {
            delegate.endLayout.setEndIconVisible(true);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 1) {
            delegate.endLayout.setEndIconVisible(false);
        }
    }
}
