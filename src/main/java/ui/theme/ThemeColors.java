/*
 * Color helpers for theme attributes. An attribute is resolved through FeatureFlags into a
 * TypedValue, and resolveColor turns that into a color int, taken either from a referenced color
 * resource or from the literal data. On top of this sit alpha scaling, a luminance test and
 * source-over blending of two colors.
 */
package ui.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import ui.resources.FeatureFlags;

public abstract class ThemeColors {

    /**
     * Scales the color's existing alpha rather than replacing it, e.g. a color with alpha 128 and
     * an alpha argument of 128 gives 128*128/255 = 64 after integer division.
     */
    public static int withAlpha(@ColorInt int color, int alpha) {
        int baseAlpha = Color.alpha(color);
        int newAlpha = baseAlpha * alpha / 255;
        return ColorUtils.setAlphaComponent(color, newAlpha);
    }

    /**
     * Falls back to defaultColor only when the attribute could not be resolved at all.
     */
    public static int getColorOr(Context context, @AttrRes int attr, @ColorInt int defaultColor) {
        TypedValue typedValue = FeatureFlags.resolveAttribute(context, attr);
        if (typedValue != null) {
            return resolveColor(context, typedValue);
        }
        return defaultColor;
    }

    public static int getColorByName(Context context, @AttrRes int defaultAttr, String attrName) {
        return resolveColor(context, FeatureFlags.resolveAttributeByName(context, defaultAttr, attrName));
    }

    @ColorInt
    public static int getViewColor(View view, @AttrRes int attr) {
        return resolveColor(view.getContext(), FeatureFlags.resolveViewAttribute(view, attr));
    }

    @ColorInt
    public static int getViewColorOr(View view, @AttrRes int attr, @ColorInt int defaultColor) {
        return getColorOr(view.getContext(), attr, defaultColor);
    }

    public static ColorStateList getColorStateListOr(
            Context context,
            @AttrRes int attr,
            ColorStateList colorStateList
    ) {
        // colorStateList is returned when the attribute is unresolved or when the resource lookup
        // yields null.
        ColorStateList colors = null;

        TypedValue typedValue = FeatureFlags.resolveAttribute(context, attr);
        if (typedValue != null) {
            colors = resolveColorStateList(context, typedValue);
        }

        if (colors != null) {
            return colors;
        }
        return colorStateList;
    }

    /**
     * Fully transparent black (0) is never treated as light; for any other color, a luminance
     * above 0.5 counts as light.
     */
    public static boolean isLight(@ColorInt int color) {
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5d;
    }

    @ColorInt
    public static int blend(@ColorInt int color, @ColorInt int backgroundColor) {
        // compositeColors takes the foreground first, so backgroundColor is drawn over color
        // despite the parameter names; blendAlpha relies on this order to put colorB on top.
        return ColorUtils.compositeColors(backgroundColor, color);
    }

    /**
     * @param colorA background color
     * @param colorB color drawn over colorA
     * @param percentATop factor between 0 and 1 applied to the alpha of colorB
     */
    @ColorInt
    public static int blendAlpha(
            @ColorInt int colorA,
            @ColorInt int colorB,
            float percentATop
    ) {
        // E.g. an opaque colorB with percentATop 0.4 gets alpha round(255*0.4) = 102 before being
        // composited over colorA.
        int setAlpha = Math.round(Color.alpha(colorB) * percentATop);
        colorB = ColorUtils.setAlphaComponent(colorB, setAlpha);
        return blend(colorA, colorB);
    }

    /**
     * Resolves both attributes on the same view and blends them with {@link #blendAlpha}.
     */
    @ColorInt
    public static int blendViewColors(
            View view,
            @AttrRes int backgroundAttr,
            @AttrRes int overlayAttr,
            float percentATop
    ) {
        return blendAlpha(
                getViewColor(view, backgroundAttr),
                getViewColor(view, overlayAttr),
                percentATop);
    }

    @ColorInt
    private static int resolveColor(Context context, TypedValue typedValue) {
        // A nonzero resourceId means the attribute refers to a color resource, which ContextCompat
        // looks up; otherwise data already holds the literal color.
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColor(context, typedValue.resourceId);
        }
        return typedValue.data;
    }

    private static ColorStateList resolveColorStateList(Context context, TypedValue typedValue) {
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColorStateList(context, typedValue.resourceId);
        }
        return ColorStateList.valueOf(typedValue.data);
    }

}
