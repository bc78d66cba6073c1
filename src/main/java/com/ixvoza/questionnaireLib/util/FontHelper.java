package com.ixvoza.questionnaireLib.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import app.res2.StyleableIds;

/**
 * Applies a font named by a styled XML attribute to a TextView. It reads the name from the
 * attribute set, looks up "fonts/<name>.ttf" through FontCache and sets it with subpixel text
 * rendering.
 */
public class FontHelper {

    public static void setCustomFont(TextView textView, Context context, AttributeSet attrs) {
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.idSet130, 0, 0);
        try {
            String fontName = attributeArray.getString(StyleableIds.defaultZero);
            // Skipped in the layout editor's preview mode and when the attribute is absent or
            // empty, so the TextView keeps its default typeface.
            if (!textView.isInEditMode() && !TextUtils.isEmpty(fontName)) {
                String fontAssetName = String.format("fonts/%s.ttf", fontName);
                Typeface font = FontCache.get(fontAssetName, context);
                // A null here means FontCache already failed to load this asset; the direct retry
                // then throws, and the catch below logs it.
                if (font == null) {
                    font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
                }
                textView.setTypeface(font);
                textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        } catch (Exception e) {
            Log.e("VF.FontHelper", e.getMessage());
        } finally {
            // Recycled in finally, so the TypedArray is returned even when font loading throws.
            attributeArray.recycle();
        }
    }
}
