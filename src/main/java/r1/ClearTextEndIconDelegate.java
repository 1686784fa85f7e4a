package r1;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.EditText;

import s0.V_2;
import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.motion.MotionUtils;

/**
 * Shows the clear-text end icon only while the field has text and focus, animating scale and fade.
 */
public final class ClearTextEndIconDelegate extends p_2 {

    public AnimatorSet animatorSet;
    public final int fadeDuration;
    public final int scaleDuration;
    public final TimeInterpolator fadeInterpolator;
    public final TimeInterpolator scaleInterpolator;
    public EditText editText;
    public final com.google.android.material.datepicker.l_2 clickListener;
    public final a_2 focusListener;
    public ValueAnimator hideAnimator;

    public ClearTextEndIconDelegate(o_2 endLayout) {
        super(endLayout);
        this.clickListener = new com.google.android.material.datepicker.l_2(1, this);
        this.focusListener = new a_2(this, 0);
        this.fadeDuration = MotionUtils.resolveThemeDuration(endLayout.getContext(), 2130903928, 100);
        this.scaleDuration = MotionUtils.resolveThemeDuration(endLayout.getContext(), 2130903928, 150);
        this.fadeInterpolator = MotionUtils.resolveThemeInterpolator(endLayout.getContext(), 2130903937, AnimationUtils.LINEAR_INTERPOLATOR);
        this.scaleInterpolator = MotionUtils.resolveThemeInterpolator(endLayout.getContext(), 2130903935, AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR);
    }

    @Override
    public final void a() {
        if (b.s != null) {
            return;
        }
        this.animateIcon(this.shouldShowIcon());
    }

    @Override
    public final int c() {
        return 2131689517;
    }

    @Override
    public final int d() {
        return 2131165379;
    }

    @Override
    public final View.OnFocusChangeListener e() {
        return this.focusListener;
    }

    @Override
    public final View.OnClickListener f() {
        return this.clickListener;
    }

    @Override
    public final View.OnFocusChangeListener g() {
        return this.focusListener;
    }

    @Override
    public final void m(EditText editText) {
        // Sets the initial visibility directly, without animation.
        this.editText = editText;
        this.a.setEndIconVisible(this.shouldShowIcon());
    }

    @Override
    public final void p(boolean bl2) {
        if (b.s == null) {
            return;
        }
        this.animateIcon(bl2);
    }

    @Override
    public final void r() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.8f, 1.0f);
        valueAnimator.setInterpolator(this.scaleInterpolator);
        valueAnimator.setDuration(this.scaleDuration);
        valueAnimator.addUpdateListener(new b_2(this, 1));
        ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeInAnimator.setInterpolator(this.fadeInterpolator);
        fadeInAnimator.setDuration(this.fadeDuration);
        fadeInAnimator.addUpdateListener(new b_2(this, 0));
        this.animatorSet = new AnimatorSet();
        this.animatorSet.playTogether(valueAnimator, fadeInAnimator);
        this.animatorSet.addListener(new c_2(this, 0));
        ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        fadeOutAnimator.setInterpolator(this.fadeInterpolator);
        fadeOutAnimator.setDuration(this.fadeDuration);
        fadeOutAnimator.addUpdateListener(new b_2(this, 0));
        this.hideAnimator = fadeOutAnimator;
        fadeOutAnimator.addListener(new c_2(this, 1));
    }

    @Override
    public final void s() {
        EditText editText = this.editText;
        if (editText != null) {
            // Deferred to the EditText's message queue; skipped when no EditText is attached.
            editText.post(new A.a_2(10, this));
        }
    }

    public final void animateIcon(boolean bl2) {
        int n2;
        // Skips the animation when the icon is already in the requested state.
        if (b.d() == bl2) {
            n2 = 1;
        } else {
            n2 = 0;
        }
        // A running show is left alone; hiding cancels the show first so the two never run
        // together.
        if (bl2 && !this.animatorSet.isRunning()) {
            this.hideAnimator.cancel();
            this.animatorSet.start();
            // start() then end() jumps straight to the final values and still fires the listeners.
            if (n2 != 0) {
                this.animatorSet.end();
            }
        } else if (!bl2) {
            this.animatorSet.cancel();
            this.hideAnimator.start();
            if (n2 != 0) {
                this.hideAnimator.end();
            }
        }
    }

    public final boolean shouldShowIcon() {
        EditText editText = this.editText;
        // Focus on either the EditText or this.d counts; an empty field always hides the icon.
        return editText != null && (editText.hasFocus() || this.d.hasFocus()) && this.editText.getText().length() > 0;
    }
}
