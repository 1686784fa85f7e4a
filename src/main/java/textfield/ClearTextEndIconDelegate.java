/*
 * Drives a clear-text end icon's visibility from the attached EditText's text and focus, or from
 * suffix visibility when a suffix text is set. setUp builds the animators that animateIcon relies
 * on: a show set that plays scale and fade-in together, and a separate fade-out hide animator.
 * onEditTextAttached stores the EditText and sets the first visibility without animation. Later
 * text, focus and suffix changes go through animateIcon, which cancels whichever animation opposes
 * the request. Durations and interpolators are resolved once from theme attributes, with
 * fallbacks.
 */
package textfield;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.motion.MotionUtils;

/**
 * Shows the clear-text end icon only while the field has text and focus, animating scale and fade.
 */
public final class ClearTextEndIconDelegate extends EndIconDelegate {

    public AnimatorSet animatorSet;
    public final int fadeDuration;
    public final int scaleDuration;
    public final TimeInterpolator fadeInterpolator;
    public final TimeInterpolator scaleInterpolator;
    public EditText editText;
    public final EndIconClickListener clickListener;
    public final EndIconFocusListener focusListener;
    public ValueAnimator hideAnimator;

    public ClearTextEndIconDelegate(EndCompoundLayout endLayout) {
        super(endLayout);
        this.clickListener = new EndIconClickListener(1, this);
        // One focus listener instance is returned for both the EditText and the icon view, so
        // focus moving between them is handled in one place.
        this.focusListener = new EndIconFocusListener(this, 0);
        // Both durations read the same theme attribute and differ only in their fallback: 100 ms
        // for the fade and 150 ms for the scale.
        this.fadeDuration = MotionUtils.resolveThemeDuration(endLayout.getContext(), 2130903928, 100);
        this.scaleDuration = MotionUtils.resolveThemeDuration(endLayout.getContext(), 2130903928, 150);
        this.fadeInterpolator = MotionUtils.resolveThemeInterpolator(endLayout.getContext(), 2130903937, AnimationUtils.LINEAR_INTERPOLATOR);
        this.scaleInterpolator = MotionUtils.resolveThemeInterpolator(endLayout.getContext(), 2130903935, AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR);
    }

    @Override
    public final void afterEditTextChanged() {
        // While a suffix text is set, text changes leave the icon alone and suffix visibility
        // drives it instead.
        if (endLayout.suffixText != null) {
            return;
        }
        this.animateIcon(this.shouldShowIcon());
    }

    @Override
    public final int getIconContentDescriptionResId() {
        return 2131689517;
    }

    @Override
    public final int getIconDrawableResId() {
        return 2131165379;
    }

    @Override
    public final View.OnFocusChangeListener getOnEditTextFocusChangeListener() {
        return this.focusListener;
    }

    @Override
    public final View.OnClickListener getOnIconClickListener() {
        return this.clickListener;
    }

    @Override
    public final View.OnFocusChangeListener getOnIconViewFocusChangeListener() {
        return this.focusListener;
    }

    @Override
    public final void onEditTextAttached(EditText editText) {
        // Sets the initial visibility directly, without animation.
        this.editText = editText;
        this.endLayout.setEndIconVisible(this.shouldShowIcon());
    }

    @Override
    public final void onSuffixVisibilityChanged(boolean visible) {
        // This mirrors afterEditTextChanged: suffix visibility only matters when a suffix text
        // exists.
        if (endLayout.suffixText == null) {
            return;
        }
        this.animateIcon(visible);
    }

    @Override
    public final void setUp() {
        // Show animation: scale runs from 0.8 to 1.0 alongside a 0 to 1 fade. The listener
        // argument 1 is used only for scale, and 0 for both fades.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.8f, 1.0f);
        valueAnimator.setInterpolator(this.scaleInterpolator);
        valueAnimator.setDuration(this.scaleDuration);
        valueAnimator.addUpdateListener(new EndIconAnimatorUpdateListener(this, 1));
        ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeInAnimator.setInterpolator(this.fadeInterpolator);
        fadeInAnimator.setDuration(this.fadeDuration);
        fadeInAnimator.addUpdateListener(new EndIconAnimatorUpdateListener(this, 0));
        // animatorSet and hideAnimator stay null until setUp runs, so animateIcon must not be
        // reached before setUp.
        this.animatorSet = new AnimatorSet();
        this.animatorSet.playTogether(valueAnimator, fadeInAnimator);
        this.animatorSet.addListener(new EndIconAnimatorListener(this, 0));
        // The hide animator reuses the fade duration and interpolator, so hiding takes the fade
        // time with no scale step.
        ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        fadeOutAnimator.setInterpolator(this.fadeInterpolator);
        fadeOutAnimator.setDuration(this.fadeDuration);
        fadeOutAnimator.addUpdateListener(new EndIconAnimatorUpdateListener(this, 0));
        this.hideAnimator = fadeOutAnimator;
        fadeOutAnimator.addListener(new EndIconAnimatorListener(this, 1));
    }

    @Override
    public final void tearDown() {
        EditText editText = this.editText;
        if (editText != null) {
            // Deferred to the EditText's message queue; skipped when no EditText is attached.
            editText.post(new EndIconRunnable(10, this));
        }
    }

    public final void animateIcon(boolean show) {
        // Worked example: icon visible and show true gives 1, so the show set jumps straight to
        // its end values. Icon hidden and show true gives 0, so it animates over the full
        // durations.
        int skipAnimation;
        // Skips the animation when the icon is already in the requested state.
        if (endLayout.isEndIconVisible() == show) {
            skipAnimation = 1;
        } else {
            skipAnimation = 0;
        }
        // A running show is left alone; hiding cancels the show first so the two never run
        // together.
        if (show && !this.animatorSet.isRunning()) {
            this.hideAnimator.cancel();
            this.animatorSet.start();
            // start() then end() jumps straight to the final values and still fires the listeners.
            if (skipAnimation != 0) {
                this.animatorSet.end();
            }
        } else if (!show) {
            this.animatorSet.cancel();
            this.hideAnimator.start();
            if (skipAnimation != 0) {
                this.hideAnimator.end();
            }
        }
    }

    public final boolean shouldShowIcon() {
        // Returns false until onEditTextAttached has stored an EditText, whatever the focus state.
        EditText editText = this.editText;
        // Focus on either the EditText or the end icon counts; an empty field always hides the icon.
        return editText != null && (editText.hasFocus() || this.endIconView.hasFocus()) && this.editText.getText().length() > 0;
    }
}
