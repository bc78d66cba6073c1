/*
 * Loads bundled Markdown assets and renders them with Markwon. The read methods return raw text
 * from the app's assets through AssetReader. setMarkdown and loadAppTermsOfUse build a new Markwon
 * on each call, configured by MarkdownConfig, and either render into a TextView or return styled
 * text.
 */
package app.content;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.Spanned;
import android.widget.TextView;

import app.support.AssetReader;

import io.noties.markwon.Markwon;

import kotlin.jvm.internal.Intrinsics;

public final class TermsOfUse {
    public static final TermsOfUse instance = new TermsOfUse();

    private TermsOfUse() {
    }

    /**
     * Built per call with the caller's context, so the margin dimension is resolved against that
     * context's resources.
     */
    private final Markwon createMarkwon(Context context) {
        Markwon markwon = Markwon.builder(context).usePlugin(createMarkdownConfig(context)).build();
        Intrinsics.checkNotNullExpressionValue(markwon, "build(...)");
        return markwon;
    }

    private final MarkdownConfig createMarkdownConfig(Context context) {
        return new MarkdownConfig(context);
    }

    public static final String readTermsOfUse(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AssetManager assets = context.getAssets();
        Intrinsics.checkNotNullExpressionValue(assets, "getAssets(...)");
        // Returns unrendered Markdown; pass it to setMarkdown for styled output.
        return AssetReader.readAsset(assets, "terms_of_use.md");
    }

    public final String readNetworkInitiative(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AssetManager assets = context.getAssets();
        Intrinsics.checkNotNullExpressionValue(assets, "getAssets(...)");
        return AssetReader.readAsset(assets, "network_initiative.md");
    }

    public static final void setMarkdown(Context context, TextView view, String content) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(content, "content");
        // Markwon parses content and sets the rendered result on the view in one step.
        instance.createMarkwon(context).setMarkdown(view, content);
    }

    public static final Spanned loadAppTermsOfUse(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AssetManager assets = context.getAssets();
        Intrinsics.checkNotNullExpressionValue(assets, "getAssets(...)");
        String input = AssetReader.readAsset(assets, "terms_of_use-apps.md");
        Markwon markwon = instance.createMarkwon(context);
        // toMarkdown only parses and renders to a Spanned, leaving it to the caller to place it in
        // a view.
        Spanned spanned = markwon.toMarkdown(input);
        Intrinsics.checkNotNullExpressionValue(spanned, "toMarkdown(...)");
        return spanned;
    }
}
