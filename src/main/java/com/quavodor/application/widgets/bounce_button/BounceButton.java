package com.quavodor.application.widgets.bounce_button;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text button that can pulse (grow and shrink) to draw attention. A tap is reported once to the
 * hosting activity (or any context in the wrapper chain) that implements ITouchCallbacks, with the
 * button's id; further taps are ignored until resetActionConsumed is called.
 */
public class BounceButton extends AppCompatTextView {

    private static final long BOUNCE_DURATION_MS = 600;
    private static final float BOUNCE_SCALE = 1.1f;

    public interface ITouchCallbacks {
        /**
         * @param id                    id of the tapped button
         * @param isDispatchedInstantly true when reported at the moment of the tap
         */
        void setResult(int id, boolean isDispatchedInstantly);
    }

    private ObjectAnimator bounceAnimator;
    private boolean actionConsumed;

    public BounceButton(Context context) {
        super(context);
        init();
    }

    public BounceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BounceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(true);
    }

    public void setButtonText(String text) {
        setText(text);
    }

    /**
     * Starts pulsing the given view (usually this button). With repeat the pulse goes on until
     * the button is tapped; otherwise it runs once.
     */
    public void initAnimation(View view, boolean repeat) {
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
        }
        bounceAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, BOUNCE_SCALE),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, BOUNCE_SCALE));
        bounceAnimator.setDuration(BOUNCE_DURATION_MS);
        bounceAnimator.setRepeatMode(ValueAnimator.REVERSE);
        bounceAnimator.setRepeatCount(repeat ? ValueAnimator.INFINITE : 1);
        bounceAnimator.start();
    }

    /**
     * Lets the next tap be reported again.
     */
    public void resetActionConsumed() {
        actionConsumed = false;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!actionConsumed) {
            ITouchCallbacks callbacks = findCallbacks(getContext());
            if (callbacks != null) {
                actionConsumed = true;
                stopBounce();
                callbacks.setResult(getId(), true);
                return true;
            }
        }
        return handled;
    }

    private void stopBounce() {
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
            View target = (View) bounceAnimator.getTarget();
            if (target != null) {
                target.setScaleX(1f);
                target.setScaleY(1f);
            }
            bounceAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopBounce();
        super.onDetachedFromWindow();
    }

    private static ITouchCallbacks findCallbacks(Context context) {
        while (context != null) {
            if (context instanceof ITouchCallbacks) {
                return (ITouchCallbacks) context;
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }
}
