package ui.resources;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;

import com.google.android.material.resources.MaterialAttributes;

/**
 * Theme attribute lookups returning the resolved TypedValue.
 */
public final class FeatureFlags {

	private FeatureFlags() {
	}

	/** The attribute's value in the context's theme, or null when the theme does not set it. */
	public static TypedValue resolveAttribute(Context context, @AttrRes int attr) {
		return MaterialAttributes.resolve(context, attr);
	}

	/** The boolean value of the attribute in the context's theme, or defaultValue when it is not set. */
	public static boolean resolveBoolean(Context context, @AttrRes int attr, boolean defaultValue) {
		return MaterialAttributes.resolveBoolean(context, attr, defaultValue);
	}

	/**
	 * As resolveAttribute, but a missing attribute throws IllegalArgumentException naming the
	 * component that needs it.
	 */
	public static TypedValue resolveAttributeByName(Context context, @AttrRes int attr, String componentName) {
		TypedValue typedValue = resolveAttribute(context, attr);
		if (typedValue == null) {
			throw new IllegalArgumentException(String.format(
					"%1$s requires a value for the %2$s attribute to be set in your app theme. "
							+ "You can either set the attribute in your theme or update your theme to inherit from "
							+ "Theme.MaterialComponents (or a descendant).",
					componentName, context.getResources().getResourceName(attr)));
		}
		return typedValue;
	}

	/** resolveAttributeByName in the view's context, naming the view's class. */
	public static TypedValue resolveViewAttribute(View view, @AttrRes int attr) {
		return resolveAttributeByName(view.getContext(), attr, view.getClass().getCanonicalName());
	}
}
