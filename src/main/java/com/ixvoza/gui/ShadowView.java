/*
 * Paints its background as a soft shadow gradient whose colour and direction come from XML
 * attributes. createShadow builds a rectangle drawable with a linear gradient that runs from
 * transparent to the given colour, darkest toward the edge named by gravity. Results are kept in a
 * small shared cache keyed by colour, size and gravity.
 */
package com.ixvoza.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;

import app.res.StyleableResources;

public class ShadowView extends View {

    /**
     * Shared by all instances and holds up to 10 drawables, so views with equal colour, size and
     * gravity are built from one cached Drawable, each getting its own copy.
     */
    private static final LruCache shadowCache = new LruCache(10);

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0, 0);
    }

    private static float clamp(float min, float val, float max) {
        return Math.max(min, Math.min(val, max));
    }

    private void applyAttributes(Context context,
                                 AttributeSet attrs,
                                 int defStyleAttr,
                                 int defStyleRes) {
        int gravity = Gravity.TOP;
        int color = 0x44000000;

        final TypedArray a = context.obtainStyledAttributes(
                attrs, StyleableResources.ShadowView,
                defStyleAttr, defStyleRes
        );

        try {
            gravity = a.getInt(StyleableResources.ShadowView_gravity, Gravity.TOP);
            color = a.getColor(StyleableResources.ShadowView_shadowColor, 0x44000000);
        } finally {
            a.recycle();
        }

        // The size is fixed at 8, so every shadow gradient here uses 8 colour stops.
        final Drawable shadow = createShadow(color, 8, gravity);
        setBackground(shadow);
    }

    private static Drawable createShadow(final int color, final int size, final int gravityFlags) {

        // Views with the same colour, size and gravity get the same key. A cache hit returns a
        // mutated copy, so changing one view's background leaves the cached drawable alone.
        final int hash = ((color * 31 + size) * 31 + gravityFlags);
        final Drawable cached = (Drawable) shadowCache.get(hash);
        if (cached != null) {
            return cached.getConstantState().newDrawable().mutate();
        }

        final int n = Math.max(size, 2);

        final ShapeDrawable d = new PaintDrawable();
        d.setShape(new RectShape());

        final int[] colors = new int[n];

        int r = android.graphics.Color.red(color);
        int g = android.graphics.Color.green(color);
        int b = android.graphics.Color.blue(color);
        int a = android.graphics.Color.alpha(color);

        // alpha rises cubically along the gradient
        for (int i = 0; i < n; i++) {
            // Stop i sits at x = i / (n - 1), running from 0 to 1, and its alpha is x cubed times
            // the colour's alpha. With alpha 68 and n = 8, stop 4 gets (4/7)^3 * 68 ≈ 12.7,
            // truncated to 12, and stop 7 gets the full 68.
            float x = 1.f * i / (n - 1);
            float alpha = clamp(0.f, 1.f, (float) Math.pow(x, 3));
            alpha *= a;

            colors[i] = android.graphics.Color.argb(
                    (int) alpha,
                    r,
                    g,
                    b
            );
        }

        float startX = 0;
        float startY = 0;
        float endX = 0;
        float endY = 0;

        // Stops run from transparent at the start point to full colour at the end point. LEFT puts
        // the start at the right edge, so the shadow is darkest on the left; RIGHT does the
        // reverse. With neither, there is no horizontal change.
        switch (gravityFlags & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                startX = 1;
                break;

            case Gravity.RIGHT:
                endX = 1;
                break;
        }

        // In the same way, TOP makes the shadow darkest at the top and fading downward, and BOTTOM
        // makes it darkest at the bottom.
        switch (gravityFlags & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                startY = 1;
                break;

            case Gravity.BOTTOM:
                endY = 1;
                break;
        }

        final float gradientStartX = startX;
        final float gradientStartY = startY;
        final float gradientEndX = endX;
        final float gradientEndY = endY;

        d.setShaderFactory(new ShapeDrawable.ShaderFactory() {


            @Override
            public Shader resize(int width, int height) {
                // The coordinates are fractions scaled to the current bounds, so the same cached
                // drawable fits any view size.
                return new LinearGradient(width * gradientStartX, height * gradientStartY,
                        width * gradientEndX, height * gradientEndY,
                        colors, null,
                        Shader.TileMode.CLAMP);
            }
        });

        shadowCache.put(hash, d);
        return d;
    }
}
