/*
 * Adapts an Android Context to StringResolver, so callers can look up strings by resource id
 * without holding a Context.
 */
package app.core;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class ContextStringResolver implements StringResolver {
    private final Context context;

    public ContextStringResolver(Context context) {
        Intrinsics.checkNotNullParameter(context, "applicationContext");
        this.context = context;
    }

    @Override
    public String getString(int resId) {
        // An unknown id makes Context.getString throw Resources.NotFoundException; the check below
        // throws if null ever comes back.
        String str = this.context.getString(resId);
        Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
        return str;
    }
}
