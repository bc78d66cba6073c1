/*
 * Checkbox that can tint its button with colours derived from theme attributes. The constructors
 * apply a theme overlay, copy an explicit buttonTint attribute if present, and read the
 * useMaterialThemeColors flag. onAttachedToWindow applies the theme tint only when that flag is
 * set and no tint list exists yet, so an explicit tint takes precedence. setUseMaterialThemeColors
 * applies or clears the tint immediately, using the same lazily built, cached list.
 */
package app.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;

import app.resources.AttrRes;
import app.resources.StyleRes;
import app.resources.StyleableIds;
import themeoverlay.ThemeOverlayHelper;
import ui.theme.ThemeColors;

public class MaterialCheckBox extends AppCompatCheckBox {
    private static final int DEF_STYLE_RES = StyleRes.defaultCheckBoxStyle;
    /**
     * Holds four state sets, matched by index to the colours built in
     * getMaterialThemeColorsTintList. Each row pairs two state attributes, positive or negated,
     * covering all four combinations.
     */
    private static final int[][] TINT_STATES = {new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    private ColorStateList themeTintList;
    private boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, AttrRes.checkBoxStyle);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // The list is built once per view and then reused, so theme attributes are read only on
        // the first call.
        if (themeTintList == null) {
            int checkedColor = ThemeColors.getViewColor(this, AttrRes.checkedColor);
            int defaultColor = ThemeColors.getViewColor(this, AttrRes.defaultColor);
            int backgroundColor = ThemeColors.getViewColor(this, AttrRes.backgroundColor);
            int[][] states = TINT_STATES;
            int[] colors = new int[states.length];
            // Each colour is blended with the background colour by ThemeColors.blendAlpha: row 0
            // uses checkedColor with factor 1.0, row 1 uses defaultColor with 0.54, and rows 2 and
            // 3 use defaultColor with 0.38.
            colors[0] = ThemeColors.blendAlpha(backgroundColor, checkedColor, 1.0f);
            colors[1] = ThemeColors.blendAlpha(backgroundColor, defaultColor, 0.54f);
            colors[2] = ThemeColors.blendAlpha(backgroundColor, defaultColor, 0.38f);
            colors[3] = ThemeColors.blendAlpha(backgroundColor, defaultColor, 0.38f);
            this.themeTintList = new ColorStateList(states, colors);
        }
        return this.themeTintList;
    }

    @Override // androidx.appcompat.widget.AppCompatCheckBox, android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!this.useMaterialThemeColors) {
            return;
        }
        if (CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }

    public MaterialCheckBox(Context context, AttributeSet attributeSet, int i) {
        // The overlay-wrapped context goes to super, so getContext below returns it and attributes
        // resolve with the overlay applied.
        super(ThemeOverlayHelper.wrap(context, attributeSet, i, DEF_STYLE_RES), attributeSet, i);
        Context themedContext = getContext();
        TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(themedContext, attributeSet, StyleableIds.MaterialCheckBox, i, DEF_STYLE_RES);
        if (typedArray.hasValue(StyleableIds.MaterialCheckBox_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(themedContext, typedArray, StyleableIds.MaterialCheckBox_buttonTint));
        }
        this.useMaterialThemeColors = typedArray.getBoolean(StyleableIds.MaterialCheckBox_useMaterialThemeColors, false);
        // The array is recycled only after both reads and must not be used afterwards.
        typedArray.recycle();
    }
}
