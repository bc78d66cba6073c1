/*
 * Markwon theme plugin that zeroes the heading break height and sets the block margin from a
 * dimension resource of the stored context.
 */
package app.content;

import android.content.Context;

import app.res.DimenIds;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.core.MarkwonTheme;

import kotlin.jvm.internal.Intrinsics;

public final class MarkdownConfig extends AbstractMarkwonPlugin {
    final Context context;

    MarkdownConfig(Context context) {
        this.context = context;
    }

    @Override
    public void configureTheme(MarkwonTheme.Builder builder) {
        Intrinsics.checkNotNullParameter(builder, "builder");
        // getDimension returns pixels as a float; the int cast drops the fraction.
        builder.headingBreakHeight(0).blockMargin((int) this.context.getResources().getDimension(DimenIds.markdown_margin));
    }
}
