/*
 * Loads typefaces from the app's assets by path and keeps them in a static Hashtable, so each
 * asset path is read once per process. A failed load returns null and caches nothing, so the next
 * call tries again.
 */
package com.ixvoza.questionnaireLib.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {

    private static final Hashtable cache = new Hashtable();

    public static Typeface get(String name, Context context) {
        Typeface tf = (Typeface) cache.get(name);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                return null;
            }
            cache.put(name, tf);
        }
        return tf;
    }
}
