/*
 * A bar chart that colours its first data set from a replaceable list of colour resources and
 * labels its range from 0% to 100%.
 */
package com.ixvoza.gui;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import logging.Logger;
import app.res.ColorIds;
import com.evnedex.libs.gui.chart.charts.BarChartLabelView;

public class RatChartView extends BarChartLabelView {
    /**
     * Holds colour resource ids, not colour values, because setColors with a Context resolves
     * them. A list given to setColors takes effect on the next setData.
     */
    private int[] colors = new int[]{
            ColorIds.ratChartFirst,
            ColorIds.ratChartSecond,
            ColorIds.ratChartThird,
            ColorIds.ratChartFourth,
            ColorIds.ratChartFifth,
            ColorIds.neutral
    };

    public RatChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    @Override
    public void setData(BarData data) {
        try {
            BarDataSet set = (BarDataSet) data.getDataSetByIndex(0);
            set.setColors(this.colors, getContext());
            set.setValueTextSize(35f);
        } catch (Exception e) {
            // Colouring failures are logged, and the data is still shown with both labels set.
            Logger.logError(e, "setData: ");
        }

        super.setMinLabel("0%");
        super.setMaxLabel("100%");
        super.setData(data);
    }
}
