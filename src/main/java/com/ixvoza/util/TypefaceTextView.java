package com.ixvoza.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.z;

public class TypefaceTextView extends z {

    /**
     * Same font handling as TypefaceButton, using the layout attributes.
     */
    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypefaceHelper.apply(this, context, attrs);
    }

}
