package com.ixvoza.util;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvoza.questionnaireLib.util.FontHelper;
import android.widget.Button;

/**
 * The {@code TypefaceButton} is an exact replica of {@link TypefaceTextView}, but for a {@link Button} view.
 * <p>
 * So it could be used in case you want to use the custom font even for buttons.
 */
public class TypefaceButton extends Button {

    /**
     * Only the XML-inflation constructor exists, so the font comes from the layout attributes.
     */
    public TypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.setCustomFont(this, context, attrs);
    }
}
