/*
 * Draws a horizontal row of dots and sweeps a window of accent-coloured dots back and forth over
 * them. onSizeChanged works out how many dots fit and builds a ValueAnimator over a range wider
 * than the row. Each animation frame moves scrollOffset, and onDraw colours every dot by whether
 * it lies inside the window. startAnimation does nothing until the first onSizeChanged has created
 * the animator.
 */
package com.ixvoza.gui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import logging.Logger;
import app.res.ColorIds;

public class PingCourseView extends View {
    protected int dotCount = 0;
    private int scrollOffset;
    private int windowSize = 2;
    private int inactiveColor;
    private int activeColor;
    private int dotSpacing;
    private Paint paint;
    private ValueAnimator animator;


    public PingCourseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PingCourseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private int colorFor(int dotIndex) {
        // The window covers windowSize * 2 + 1 indices. With windowSize 2 and scrollOffset 4, dots
        // 4 to 8 are active, and of those only 4, 6 and 8 are drawn.
        if (dotIndex >= scrollOffset && dotIndex <= scrollOffset + windowSize * 2) {
            return activeColor;
        } else {
            return inactiveColor;
        }
    }

    private void initPaint() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        dotSpacing = (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2f, metrics));

        setWillNotDraw(false);
        activeColor = getResources().getColor(ColorIds.accent);
        inactiveColor = getResources().getColor(ColorIds.neutral);
        paint = new Paint();
        paint.setStrokeWidth(dotSpacing);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    private void updateOffset(ValueAnimator animation) {
        try {
            int animatedValue = (int) animation.getAnimatedValue();
            // Odd values are skipped, so the window always starts on an even, drawn dot. In Java
            // -5 % 2 is -1, so negative odd values are skipped too.
            if (animatedValue % 2 == 0) {
                scrollOffset = animatedValue;
                invalidate();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    public void startAnimation() {
        if (animator != null && !animator.isRunning()) {
            animator.start();
        }
    }

    public void reset() {
        // Parks the window at the start of the animator range, where every active index is
        // negative and no dot is highlighted.
        scrollOffset = windowSize * -3;
        stopAnimation();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int canvasMiddleHeight = Math.round(getHeight() / 2);

        int currentX = this.getPaddingLeft() + dotSpacing;
        // Only even indices are drawn, so visible dots sit 2 * dotSpacing apart. With dotSpacing 4
        // and no padding, index 2 lands at x = 4 * 2 + 4 = 12.
        for (int i = 0; i < dotCount; i++) {
            if (i % 2 != 0) continue;

            int cx = dotSpacing * i + currentX;
            paint.setColor(colorFor(i));
            // A one-pixel line with a round cap and a stroke width of dotSpacing is drawn as a
            // round dot.
            canvas.drawLine(cx, canvasMiddleHeight, cx, canvasMiddleHeight + 1, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, width 400 with no padding and dotSpacing 4 gives 100 dot indices, and the
        // animator below runs from -6 to 102.
        dotCount = (w - getPaddingLeft() - getPaddingRight()) / dotSpacing;

        // The range starts and ends outside the dots, so the window enters from the left and fully
        // leaves on the right. A new animator replaces the old one on every resize, and runs on
        // only if the old one was running.
        boolean wasRunning = animator != null && animator.isStarted();
        stopAnimation();
        animator = ValueAnimator.ofInt(windowSize * -3, dotCount + windowSize);
        animator.setDuration(1600);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(this::updateOffset);
        if (wasRunning) {
            animator.start();
        }
    }
}
