/*
 * A text view whose only constructor passes the context and layout attributes to a font helper, so
 * each instance applies a custom font when constructed.
 */
package com.ixvoza.util;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvoza.questionnaireLib.util.FontHelper;

import androidx.appcompat.widget.AppCompatTextView;

public class TypefaceTextView extends AppCompatTextView {

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.setCustomFont(this, context, attrs);
    }

}
