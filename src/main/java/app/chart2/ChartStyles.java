/*
 * Static helpers that set up MPAndroidChart bar and line charts for a bare, non-interactive look.
 * applyPlainStyle combines the others: it clears padding, legend, grid background, description and
 * no-data text, then calls disableAxes and disableInteraction. The remaining helpers each change
 * one visual property (viewport offsets, bar colour, left-axis headroom, border). None of them
 * keeps state.
 */
package app.chart2;

import com.github.mikephil.charting.charts.BarLineChartBase;

import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.BarDataSet;

public abstract class ChartStyles {

    public static void clearOffsets(BarLineChartBase chart) {
        chart.setViewPortOffsets(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public static void applyPlainStyle(BarLineChartBase chart) {
        // Only this helper checks for a null chart; the others use their argument directly.
        if (chart == null) {
            return;
        }
        chart.setPadding(0, 0, 0, 0);
        // Padding is cleared before the legend and axes are hidden, so nothing is reserved around
        // the plot area.
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        disableAxes(chart);
        chart.setDescription("");
        chart.setNoDataText(" ");
        chart.setNoDataTextDescription(" ");
        disableInteraction(chart);
        chart.setHardwareAccelerationEnabled(true);
    }

    public static void setBarColor(BarDataSet dataSet, int barColor) {
        dataSet.setColor(barColor);
    }

    public static void disableAxes(BarLineChartBase chart) {
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setEnabled(false);
    }

    public static void disableInteraction(BarLineChartBase chart) {
        chart.setHighlightPerTapEnabled(false);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
    }

    /**
     * Leaves spaceTopPercent of the value range free above the highest value, none below.
     */
    public static void setLeftAxisRange(BarLineChartBase chart, float spaceTopPercent) {
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setSpaceTop(spaceTopPercent);
        leftAxis.setSpaceBottom(0.0f);
    }

    public static void drawBorder(BarLineChartBase chart, int borderColor) {
        chart.setDrawBorders(true);
        chart.setBorderColor(borderColor);
        chart.setBorderWidth(1.0f);
    }
}
