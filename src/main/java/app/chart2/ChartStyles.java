package app.chart2;

import k2.a_2;

import l2.f_2;

import m2.b_2;

/**
 * Holds only static helpers that configure a chart.
 */
public abstract class ChartStyles {

    public static void clearOffsets(a_2 chart) {
        chart.Q(0.0f, 0.0f, 0.0f, 0.0f);
    }

    /**
     * A null chart is ignored. Every other helper here expects a non-null chart.
     */
    public static void applyPlainStyle(a_2 chart) {
        if (chart == null) {
            return;
        }
        chart.setPadding(0, 0, 0, 0);
        chart.getLegend().g(false);
        chart.setDrawGridBackground(false);
        disableAxes(chart);
        chart.setDescription("");
        chart.setNoDataText(" ");
        chart.setNoDataTextDescription(" ");
        disableInteraction(chart);
        chart.setHardwareAccelerationEnabled(true);
    }

    public static void setShadowColor(b_2 dataSet, int shadowColor) {
        dataSet.d0(shadowColor);
    }

    public static void disableAxes(a_2 chart) {
        chart.getAxisLeft().g(false);
        chart.getAxisRight().g(false);
        chart.getXAxis().g(false);
    }

    /**
     * Turns off every touch gesture, so the chart is display-only.
     */
    public static void disableInteraction(a_2 chart) {
        chart.setHighlightPerTapEnabled(false);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
    }

    public static void setLeftAxisRange(a_2 chart, float yAxisMax) {
        f_2 leftAxis = chart.getAxisLeft();
        leftAxis.R(yAxisMax);
        leftAxis.Q(0.0f);
    }

    /**
     * Border width is fixed at 1.0; only the color can be chosen.
     */
    public static void drawBorder(a_2 chart, int borderColor) {
        chart.setDrawBorders(true);
        chart.setBorderColor(borderColor);
        chart.setBorderWidth(1.0f);
    }
}
