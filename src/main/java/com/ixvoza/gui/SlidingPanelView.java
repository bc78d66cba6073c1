/*
 * Base for panels that hide by sliding out of place and show by sliding back to zero translation,
 * over 300 ms with a separate easing curve for each direction. Subclasses inflate their content in
 * initView. The three-argument constructor calls initView before any subclass field initializers
 * run, so a field assigned there must have no initializer of its own. Callers use show and hide,
 * and subclasses may override slideIn and slideOut to change the direction.
 */
package com.ixvoza.gui;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public abstract class SlidingPanelView extends FrameLayout {

    /**
     * A decelerating curve for entering and an accelerating curve for leaving, shared with
     * subclass overrides.
     */
    protected final LinearOutSlowInInterpolator showInterpolator = new LinearOutSlowInInterpolator();
    protected final FastOutLinearInInterpolator hideInterpolator = new FastOutLinearInInterpolator();


    protected static final long ANIMATION_DURATION_MILLIS = 300;

    public SlidingPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    abstract void initView(Context context, AttributeSet attrs);

    protected void slideOut() {
        // Moves the translation to the panel's current y plus its height, so it ends below where
        // it started.
        this.animate()
                .translationY(getY()+getHeight())
                .setDuration(ANIMATION_DURATION_MILLIS)
                .setInterpolator(hideInterpolator)
                .setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            // Set when another animation on the same property interrupts this one, such as slideIn
            // while hiding. onAnimationEnd still follows a cancel, and this flag keeps the panel
            // visible in that case.
            private boolean canceled;

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!canceled) {
                    setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                canceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        })
        .start();
    }

    protected void slideIn() {
        // If already visible (possibly while hiding) it animates back to 0 translation. Otherwise it
        // starts one height below and animates back to 0 translation.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            setY(getY()+getHeight());
        }
        animate()
                .translationY(0)
                .setDuration(ANIMATION_DURATION_MILLIS)
                .setInterpolator(showInterpolator)
                .setListener(null)
                .start();
    }

    public void hide() {
        slideOut();
    }

    public void show() {
        slideIn();
    }

    // consume all touch events so they don't reach the views underneath
    @Override
    public boolean onTouchEvent(MotionEvent component) {
        return true;
    }
}
