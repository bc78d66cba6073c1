/*
 * Frame layout that always measures itself as a square sized from the available width, limited by
 * the height whenever the parent constrains it.
 */
package com.ixvoza.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SquareLayout extends FrameLayout {

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int iSuggestedWidth, int iSuggestedHeight) {
        // Passing the width spec twice measures the children as if the height equalled the width.
        super.onMeasure(iSuggestedWidth, iSuggestedWidth);
        int width = View.MeasureSpec.getSize(iSuggestedWidth);
        // Example: width 400 with at most 300 of height gives a 300 square, and an UNSPECIFIED
        // height gives 400.
        int size = View.MeasureSpec.getMode(iSuggestedHeight) == View.MeasureSpec.UNSPECIFIED
                ? width : Math.min(width, View.MeasureSpec.getSize(iSuggestedHeight));
        setMeasuredDimension(size, size);
    }
}
