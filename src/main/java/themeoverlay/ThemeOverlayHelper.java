package themeoverlay;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import app.resources.AttrRes;

public abstract class ThemeOverlayHelper  {
	
	/**
	 * resolveThemeId reads these by position: index 0 is android:theme, index 1 the app theme
	 * attribute.
	 */
	private static final int[] themeAttrs = new int[] {
		// android:theme, with the app theme attribute as fallback
		android.R.attr.theme,
		AttrRes.theme
	};

	private static final int[] overlayAttrs = new int[] {
		// the theme overlay wrapped around the context
		AttrRes.themeOverlay
	};
	
	private static int resolveThemeId(Context ctx, AttributeSet attrs) {
		
		// No default style is passed, so only values from attrs or the context theme are seen.
		final TypedArray modeAttrs = ctx.obtainStyledAttributes(attrs, themeAttrs);		
		int styledThemeId = modeAttrs.getResourceId(0, 0);	
		int styledSecondaryThemeId = modeAttrs.getResourceId(1, 0);
		modeAttrs.recycle();
		
		// in case themeAttribute was not set
		if (styledThemeId == 0) {
			styledThemeId = styledSecondaryThemeId;
		}
		
		return styledThemeId;
	}

	private static int resolveOverlayId(Context ctx, AttributeSet attrs, int defStyle, int defStyleRes) {
		
		// The overlay may come from attrs, the default style attribute or the default style
		// resource.
		final TypedArray modeAttrs = ctx.obtainStyledAttributes(attrs, overlayAttrs, defStyle, defStyleRes);
		int styledOverlayId = modeAttrs.getResourceId(0, 0);
		modeAttrs.recycle();

		return styledOverlayId;
	}

	/**
	 * Takes an android context and returns another one wrapped with the theme overlay, with the theme attribute applied on top.
	 *
	 * @param ctx 		the android.content.context.
	 * @param attrs 	attributes from AttributeSet.
	 * @param defStyle 	The default style attribute.
	 * @param defStyleRes The default style resource.
	 * @return 			The context which is eventually wrapped with the new styles.
	 */	
	public static Context wrap(Context ctx, AttributeSet attrs, int defStyle, int defStyleRes) {
		
		// 0 means no overlay was found; ctx is then returned unchanged and no theme is applied.
		final int themeOverlayId = resolveOverlayId(ctx, attrs, defStyle, defStyleRes);
		// A context that already wraps this exact overlay is not wrapped a second time.
		final boolean hasOverlayTheme = ctx instanceof ContextThemeWrapper && ((ContextThemeWrapper) ctx).getThemeResId() == themeOverlayId;
		
		if (themeOverlayId != 0 && !hasOverlayTheme) {
			
			final ContextThemeWrapper contextWrapper = new ContextThemeWrapper(ctx, themeOverlayId);
			// The theme id is resolved against the original ctx, not the new wrapper.
			int styledThemeId = resolveThemeId(ctx, attrs);
			if (styledThemeId != 0) {
				Resources.Theme theme = contextWrapper.getTheme();
				// force=true lets the theme's values replace ones already set by the overlay.
				theme.applyStyle(styledThemeId, true);
			}
			return contextWrapper;
		}
		
		return ctx;
	}

}
