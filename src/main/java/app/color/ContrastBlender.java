/*
 * Tints a color toward a theme target color by an amount that rises with a contrast level,
 * optionally adds a faint overlay, and keeps the input's alpha. Settings come either from theme
 * attributes and the display density, or are passed in directly. blendIfEnabled blends only when
 * the feature flag is on and the color, made opaque, equals the stored targetAlpha value.
 * Otherwise it returns the color unchanged.
 */
package app.color;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import ui.resources.FeatureFlags;
import app.resources.AttrRes;
import ui.theme.ThemeColors;

public class ContrastBlender {
    private final boolean isEnabled;
    private final int targetColor;
    private final int overlayColor;
    private final int targetAlpha;
    private final float density;

    public ContrastBlender(Context context) {
        this(FeatureFlags.resolveBoolean(context, AttrRes.blendEnabled, false),
             ThemeColors.getColorOr(context, AttrRes.blendTargetColor, 0),
             ThemeColors.getColorOr(context, AttrRes.blendOverlayColor, 0),
             ThemeColors.getColorOr(context, AttrRes.blendBaseColor, 0),
             context.getResources().getDisplayMetrics().density);
    }

    public ContrastBlender(boolean isEnabled, int targetColor, int overlayColor, int targetAlpha, float density) {
        this.isEnabled = isEnabled;
        this.targetColor = targetColor;
        this.overlayColor = overlayColor;
        this.targetAlpha = targetAlpha;
        this.density = density;
    }

    private boolean hasTargetAlpha(int color) {
        return ColorUtils.setAlphaComponent(color, 0xFF) == this.targetAlpha;
    }

    // Grows logarithmically with the level relative to the screen density, capped at 1
    public float computeAlphaFactor(float contrastLevel) {
        // Example with density 2 and level 2: log1p(1) is about 0.693, times 4.5 plus 2 gives
        // about 5.12, so the factor is near 0.051. A zero or negative density or level yields 0.
        if (this.density <= 0.0F || contrastLevel <= 0.0F) return 0.0F;
        return Math.min(((float) Math.log1p(contrastLevel / this.density) * 4.5F + 2.0F) / 100.0F, 1.0F);
    }

    public int blendColor(int color, float contrastLevel) {
        float alphaFactor = computeAlphaFactor(contrastLevel);
        int alpha = Color.alpha(color);

        // Blend with target color (base contrast blend)
        int blendedColor = ThemeColors.blendAlpha(ColorUtils.setAlphaComponent(color, 0xFF), this.targetColor, alphaFactor);

        // A zero factor or a zero overlay color skips the overlay.
        if (alphaFactor > 0.0F && this.overlayColor != 0) {
            // Lay the overlay color on top at a fixed low alpha
            int shiftedOverlayColor = ColorUtils.setAlphaComponent(this.overlayColor, BLEND_SHIFT_DP);
            blendedColor = ThemeColors.blend(blendedColor, shiftedOverlayColor);
        }

        return ColorUtils.setAlphaComponent(blendedColor, alpha);
    }

    public int blendIfEnabled(int color, float contrastLevel) {
        return this.isEnabled && this.hasTargetAlpha(color) ? this.blendColor(color, contrastLevel) : color;
    }

    public boolean isEnabled() {return this.isEnabled;}

    /**
     * Rounds to 5, the alpha given to the overlay color.
     */
    private static final int BLEND_SHIFT_DP = (int) Math.round(5.1d);
}
