/*
 * An image view that shows a MaterialProgressDrawable as a circular progress indicator sized to
 * the view. The constructor reads the colour, radius, stroke, progress and max attributes and
 * installs the drawable. On every layout pass, onLayout sizes and colours the drawable and calls
 * its start. Attach, detach and visibility changes call stop and update the drawable's visibility.
 * The public setImageDrawable and setImageResource are final and do nothing, so the drawable is
 * installed only through super.setImageDrawable.
 */
package com.ixvoza.gui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;

import app.res.ColorIds;
import app.res.StyleableResources;

public class MaterialProgressBar extends ImageView {
    private static final int COLOR_SCHEME = 0xFF000000;
    private static final int CIRCLE_COLOR = 0xfffafafa;

    private Animation.AnimationListener animationListener;
    private MaterialProgressDrawable progressDrawable;

    private int diameter;
    private int strokeWidth;

    private int[] colorScheme = {COLOR_SCHEME};

    private int circleColor;
    private int radius;
    private int max;
    private int progress;

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray attributes = context.obtainStyledAttributes(
                attrs, StyleableResources.MaterialProgressBar, defStyle, 0);

        final float density = context.getResources().getDisplayMetrics().density;

        circleColor = attributes.getColor(StyleableResources.MaterialProgressBar_backgroundColor, CIRCLE_COLOR);
        colorScheme[0] = getResources().getColor(ColorIds.accent);

        // -1 means no inner radius was given, and onLayout then derives one from the diameter.
        radius = attributes.getDimensionPixelOffset(StyleableResources.MaterialProgressBar_innerRadius, -1);
        // The default stroke is 3dp truncated to whole pixels; for example, density 2.625 gives 7
        // px.
        strokeWidth = attributes.getDimensionPixelOffset(StyleableResources.MaterialProgressBar_strokeWidth, (int) (3f * density));
        progress = attributes.getInt(StyleableResources.MaterialProgressBar_progress, 0);
        max = attributes.getInt(StyleableResources.MaterialProgressBar_max, 100);

        attributes.recycle();

        progressDrawable = new MaterialProgressDrawable(getContext(), this);
        super.setImageDrawable(progressDrawable);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (progressDrawable != null) {
            progressDrawable.stop();
            progressDrawable.setVisible(getVisibility() == VISIBLE, false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressDrawable != null) {
            progressDrawable.stop();
            progressDrawable.setVisible(false, false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final float density = getContext().getResources().getDisplayMetrics().density;

        // The indicator fits the shorter side. With no measured size it falls back to 56 times the
        // density, with the density truncated first: density 2.625 gives 2 * 56 = 112 px.
        this.diameter = Math.min((int) (getMeasuredWidth()), (int) (getMeasuredHeight()));

        if (this.diameter <= 0) {
            this.diameter = (int) density * 56;
        }

        this.progressDrawable.setColorSchemeColors(colorScheme);

        // Without an inner radius attribute, the radius is a quarter of the diameter minus both
        // strokes, in integer maths: diameter 112 and stroke 6 give (112 - 12) / 4 = 25.
        progressDrawable.setSizeParameters(diameter,diameter, radius <= 0 ? (double) ((diameter - strokeWidth * 2) / 4) : radius, strokeWidth);

        // ImageView skips a call that passes the drawable instance it already holds. Clearing it
        // first forces ImageView to re-read the drawable's size after setSizeParameters.
        super.setImageDrawable(null);
        super.setImageDrawable(progressDrawable);

        this.progressDrawable.setAlpha(0xFF);
        this.progressDrawable.start();
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.animationListener = listener;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only a ShapeDrawable background is recoloured. With any other background the call
        // changes nothing.
        if (getBackground() instanceof ShapeDrawable) {
            getResources();
            ((ShapeDrawable) getBackground()).getPaint().setColor(color);
        }
    }

    public void setColorSchemeColors(int... colors) {
        this.colorScheme = colors;
        // The scheme is stored even when no drawable exists yet, and onLayout passes it to the
        // drawable again.
        if (progressDrawable != null) {
            progressDrawable.setColorSchemeColors(colors);
        }
    }

    public void setColorSchemeResources(int... colorResIds) {
        final Resources res = getResources();
        int[] colorRes = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colorRes[i] = res.getColor(colorResIds[i]);
        }
        setColorSchemeColors(colorRes);
    }

    @Override
    public final void setImageDrawable(Drawable drawable) {
    }

    @Override
    public final void setImageResource(int resId) {
    }

    @Override
    public final void setImageURI(Uri uri) {
        super.setImageURI(uri);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        // Progress is stored only while max is positive. With max 0 or less the call is dropped.
        if (getMax() > 0) {
            this.progress = progress;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (progressDrawable != null) {
            // Hiding calls stop on the drawable. Showing only marks it visible, and start comes
            // from onLayout.
            if (visibility != VISIBLE) {
                progressDrawable.stop();
            }
            progressDrawable.setVisible(visibility == VISIBLE, false);
        }
    }
}
