/*
 * TextView whose line height can come from the text appearance named in its style. The context is
 * first passed through ThemeOverlayHelper.wrap. Then, if the flag attribute resolves true and
 * neither attribute checked by hasStyleAttribute is set, the style's appearance resource is read
 * and its line height applied. setTextAppearance repeats the line-height step for each new
 * appearance, under the same flag.
 */
package ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources.AttrRes;
import app.resources.StyleableIds;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;

import themeoverlay.ThemeOverlayHelper;

/**
 * An extension of AppCompatTextView that applies themed styling.
 */
public class ThemedTextView extends AppCompatTextView {
    public ThemedTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.textViewStyle);
    }

    /**
     * Reads the two line-height attributes from the appearance resource and recycles the
     * TypedArray before using the value. A negative result means neither attribute is set, and the
     * current line height is kept.
     */
    private void applyTextAppearance(Resources.Theme theme, int resId) {
        TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(resId, StyleableIds.TEXT_APPEARANCE);
        int findFirstResourceId = findFirstResourceId(getContext(), obtainStyledAttributes, StyleableIds.LINE_HEIGHT, StyleableIds.LINE_HEIGHT_FALLBACK);
        obtainStyledAttributes.recycle();
        if (findFirstResourceId >= 0) {
            setLineHeight(findFirstResourceId);
        }
    }

    /**
     * Resolves the flag attribute from the theme, treating a theme that lacks it as enabled.
     */
    private static boolean isFeatureEnabled(Context context) {
        return MaterialAttributes.resolveBoolean(context, AttrRes.FEATURE_FLAG, true);
    }

    /**
     * Returns the resource id stored under the style attribute, or -1 when the view's attributes
     * and style give none.
     */
    private static int getStyleResourceId(Resources.Theme theme, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(attributeSet, StyleableIds.STYLE_ATTRS, defStyleAttr, defStyleRes);
        int resourceId = obtainStyledAttributes.getResourceId(StyleableIds.STYLE_ATTR_ID, -1);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    /**
     * Does nothing when the flag is off. A value for either attribute checked by hasStyleAttribute
     * takes precedence, so the appearance's line height is applied only when both are absent and a
     * style resource was found.
     */
    private void applyStyleAttributes(AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (isFeatureEnabled(context)) {
            Resources.Theme theme = context.getTheme();
            if (!hasStyleAttribute(context, theme, attributeSet, defStyleAttr, defStyleRes)) {
                int styleResourceId = getStyleResourceId(theme, attributeSet, defStyleAttr, defStyleRes);
                if (styleResourceId != -1) {
                    applyTextAppearance(theme, styleResourceId);
                }
            }
        }
    }

    /**
     * Returns a dimension in pixels, not an id. It tries the given attributes in order and stops
     * at the first non-negative size. For example, if the first is unset and the second is 12px,
     * it returns 12; if none is set, it returns -1.
     */
    private static int findFirstResourceId(Context context, TypedArray typedArray, int... attributeIds) {
        int i = -1;
        for (int i2 = 0; i2 < attributeIds.length && i < 0; i2++) {
            i = MaterialResources.getDimensionPixelSize(context, typedArray, attributeIds[i2], -1);
        }
        return i;
    }

    /**
     * True when either attribute resolves to a size other than -1.
     */
    private static boolean hasStyleAttribute(Context context, Resources.Theme theme, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(attributeSet, StyleableIds.STYLE_ATTRS, defStyleAttr, defStyleRes);
        int findFirstResourceId = findFirstResourceId(context, obtainStyledAttributes, StyleableIds.THEME_STYLE_ATTR, StyleableIds.THEME_STYLE_ATTR_FALLBACK);
        obtainStyledAttributes.recycle();
        return findFirstResourceId != -1;
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (isFeatureEnabled(context)) {
            applyTextAppearance(context.getTheme(), resId);
        }
    }

    /**
     * The wrapped context goes to super, so both the superclass and applyStyleAttributes, which
     * reads getContext(), see it. defStyleRes is always 0 here.
     */
    public ThemedTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(ThemeOverlayHelper.wrap(context, attributeSet, defStyleAttr, 0), attributeSet, defStyleAttr);
        applyStyleAttributes(attributeSet, defStyleAttr, 0);
    }
}
