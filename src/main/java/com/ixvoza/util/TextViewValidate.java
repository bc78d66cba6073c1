/*
 * TextView that passes any text set on it through UsageFormatter, except in the layout editor,
 * where the text is shown unchanged.
 */
package com.ixvoza.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.support.UsageFormatter;

public class TextViewValidate extends TextView
{
    public TextViewValidate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence newText, BufferType type)
    {
        // Outside edit mode the text is formatted with toString, so a null newText throws here.
        super.setText(isInEditMode() ? newText : UsageFormatter.format(newText.toString(), getContext()), type);
    }
}
