/*
 * A bar chart that colours its first data set from a resource array and shows a 100% max label.
 * The colour ids are loaded once in the constructor and applied by setData to each new data
 * object.
 */
package com.ixvoza.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import logging.Logger;
import app.res.ArrayIds;
import com.evnedex.libs.gui.chart.charts.BarChartLabelView;

public class NetworkCoverageView extends BarChartLabelView {

    private int[] colors = new int[0];

    public NetworkCoverageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadColors();
    }

    private void loadColors() {
        try {
            TypedArray colorsArray = getContext().getResources().obtainTypedArray(ArrayIds.networkCoverageColors);
            this.colors = new int[colorsArray.length()];
            for (int i = 0; i < colorsArray.length(); i++) {
                // Resource ids are stored, not colour values; BarDataSet.setColors with a Context
                // resolves them. A failed load leaves the array empty.
                this.colors[i] = colorsArray.getResourceId(i, 0);
            }
            colorsArray.recycle();
        } catch (Exception e) {
            Logger.logError(e, "loadColors: ");
        }
    }
    @Override
    public void setData(BarData data) {
        try {
            BarDataSet set = (BarDataSet) data.getDataSetByIndex(0);
            set.setColors(colors, getContext());
            set.setValueTextSize(35f);
        } catch (Exception e) {
            Logger.logError(e, "setData: ");
        }

        super.setMaxLabel("100%");
        super.setData(data);
    }
}
