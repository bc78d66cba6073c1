package com.ixvoza.gui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Indeterminate circular progress: an arc that turns and grows and shrinks, taking the next colour
 * of the scheme on every turn. Sizes are in pixels.
 */
public class MaterialProgressDrawable extends Drawable implements Animatable {
    private static final long CYCLE_DURATION_MILLIS = 1332L;
    private static final float MIN_SWEEP = 20f;
    private static final float MAX_SWEEP = 270f;

    private final View parent;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    private int[] colors = {Color.BLACK};
    private int colorIndex;
    private double width;
    private double height;
    private double centerRadius;
    private float progress;

    public MaterialProgressDrawable(Context context, View parent) {
        this.parent = parent;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        animator.setDuration(CYCLE_DURATION_MILLIS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (Float) animation.getAnimatedValue();
            invalidateSelf();
            parent.invalidate();
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                colorIndex = (colorIndex + 1) % colors.length;
            }
        });
    }

    public void setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
            this.colorIndex = 0;
        }
    }

    public void setSizeParameters(double width, double height, double centerRadius, double strokeWidth) {
        this.width = width;
        this.height = height;
        this.centerRadius = centerRadius;
        paint.setStrokeWidth((float) strokeWidth);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) width;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) height;
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().exactCenterX();
        float cy = getBounds().exactCenterY();
        float radius = (float) centerRadius;
        if (radius <= 0f) {
            radius = Math.min(getBounds().width(), getBounds().height()) / 2f - paint.getStrokeWidth();
        }
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The arc grows during the first half of a turn and shrinks during the second.
        float phase = progress < 0.5f ? progress * 2f : (1f - progress) * 2f;
        float sweep = MIN_SWEEP + (MAX_SWEEP - MIN_SWEEP) * phase;
        float start = 360f * progress * 1.5f - 90f;
        paint.setColor(colors[colorIndex % colors.length]);
        canvas.drawArc(arcBounds, start, sweep, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!animator.isStarted()) {
            colorIndex = 0;
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
        progress = 0f;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
