/*
 * Turns a list of per-channel Wi-Fi readings into a line chart on an XLabelLineChartView. The
 * constructor styles the chart once, and each showData call rebuilds the data, moves the highlight
 * and thins the axis labels. buildChartData shifts dBm readings into the chart's fixed 0–80 range
 * and always plots an interference line. It adds a server level line only when at least one
 * reading rises above the floor. The x labels come from the band's channel range, and that same
 * array then feeds the sparse label list the view draws.
 */
package com.ixvoza.gui;

import android.content.Context;

import androidx.core.content.ContextCompat;

import app.chart.ChartColors;
import app.chart2.ChartStyles;
import app.res.ColorIds;
import app.res.StringResources;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.evnedex.libs.gui.chart.charts.XLabelLineChartView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wifi.scan.ChannelHistogram;

public class LineChartPresenter {
    private XLabelLineChartView chartView;
    private Context context;

    public LineChartPresenter(XLabelLineChartView chartView, Context context) {
        this.chartView = chartView;
        this.context = context;
        configureChart();
    }

    /**
     * Order matters here. The data must be set before highlighting, because the highlight targets
     * a data set index inside it, and the sparse labels are read from the data just built.
     */
    public void showData(List<WifiChartEntry> entries, ChannelHistogram.Band band) {
        LineData data = buildChartData(entries, band);
        chartView.setData(data);
        highlightSelected(entries);
        setSparseLabels(data.getXVals());
    }

    public void setNoDataMessage(int resId) {
        chartView.getChart().setNoDataText(context.getString(resId));
    }


    /**
     * Each entry yields one point per line at its xIndex. For example, an entry at xIndex 5 with
     * interference -70 dBm and server level -60 dBm gives points 30 and 40 at x 5.
     */
    private LineData buildChartData(List<WifiChartEntry> entries, ChannelHistogram.Band band) {
        List<Entry> interferenceValues = new ArrayList<>();
        List<Entry> levelValues        = new ArrayList<>();
        boolean hasNonZeroLevel      = false;

        for (WifiChartEntry entry : entries) {
            float interferenceLevel = toChartValue(entry.interferenceDbm);
            float networkLevel      = toChartValue(entry.serverLevelDbm);
            interferenceValues.add(new Entry(interferenceLevel, entry.xIndex));
            levelValues.add(new Entry(networkLevel, entry.xIndex));
            // Only a shifted value above 0 counts. A reading of exactly -100 dBm, or a missing
            // reading (-1), keeps the server line hidden.
            if (networkLevel > 0) {
                hasNonZeroLevel = true;
            }
        }

        LineDataSet interferenceDataSet = new LineDataSet(interferenceValues, context.getString(StringResources.interferenceLabel));
        styleDataSet(interferenceDataSet, ContextCompat.getColor(context, ColorIds.interferenceLine));

        String[] xLabels = buildXLabels(band);
        LineData chartData;

        // With no usable server reading the chart carries a single data set, so data set index 1
        // exists only in this branch.
        if (hasNonZeroLevel) {
            int serverLineColor = ContextCompat.getColor(context, ColorIds.serverLevelLine);
            LineDataSet levelDataSet = new LineDataSet(levelValues, context.getString(StringResources.serverLevelLabel));
            styleDataSet(levelDataSet, serverLineColor);
            levelDataSet.setLineWidth(2.0f);
            levelDataSet.setDrawHorizontalHighlightIndicator(false);
            levelDataSet.setHighlightLineWidth(1.5f);
            levelDataSet.setHighLightColor(serverLineColor);
            // The vertical highlight is drawn dashed, with equal dash and gap of 10 and phase 0,
            // in the server line's color.
            levelDataSet.enableDashedHighlightLine(10f, 10f, 0f);

            chartData = new LineData(xLabels, Arrays.asList((ILineDataSet) interferenceDataSet, (ILineDataSet) levelDataSet));
        } else {
            chartData = new LineData(xLabels, (ILineDataSet) interferenceDataSet);
        }

        chartData.setDrawValues(false);
        return chartData;
    }

    // Shifts a dBm reading up by 100; non-negative readings count as missing (-1).
    private static float toChartValue(double rawDbm) {
        // Examples: -70 dBm gives 30, -105 dBm gives -5 which is clamped to -1, and 0 or any
        // positive reading gives -1.
        if (rawDbm >= 0) return -1.0f;
        float offset = (float) rawDbm + 100f;
        return Math.max(offset, -1.0f);
    }

    /**
     * Line and fill share one color, and circles are off, so only the line and the filled area
     * show.
     */
    private static void styleDataSet(LineDataSet dataSet, int color) {
        dataSet.setColor(color);
        dataSet.setFillColor(color);
        dataSet.setDrawFilled(true);
        dataSet.setDrawCircles(false);
    }

    /**
     * Makes one slot per channel from lower to upper bound inclusive. Channels outside first..last
     * get an empty string, so they keep their slot but show no text. For bounds 1..14 and channels
     * 1..13, the result has 14 slots: "1" to "13", then "".
     */
    private static String[] buildXLabels(ChannelHistogram.Band band) {
        int count = band.getUpperBound() - band.getLowerBound() + 1;
        String[] labels = new String[count];
        int currentChannel = band.getLowerBound();
        for (int i = 0; i < count; i++, currentChannel++) {
            labels[i] = (currentChannel >= band.getFirstChannel() && currentChannel <= band.getLastChannel())
                    ? String.valueOf(currentChannel) : "";
        }
        return labels;
    }

    /**
     * Takes the xIndex of the first entry flagged for the server, or -1 when none is flagged, and
     * highlights it in data set 1.
     */
    private void highlightSelected(List<WifiChartEntry> entries) {
        int selectedIndex = -1;
        for (WifiChartEntry entry : entries) {
            if (entry.highlightForServer) {
                selectedIndex = entry.xIndex;
                break;
            }
        }
        chartView.getChart().highlightValue(selectedIndex, 1);
    }

    /**
     * Runs once from the constructor, before any data exists. The left axis is pinned to 0..80,
     * which matches the +100 shift in toChartValue: -100 dBm sits at the bottom and -20 dBm at the
     * top.
     */
    private void configureChart() {
        LineChart chart = chartView.getChart();

        ChartStyles.applyPlainStyle(chart);

        int textColor = ContextCompat.getColor(context, ChartColors.chartText);

        chart.setDescription("");

        // The info paint draws the no-data text set by setNoDataMessage, so it gets the same text
        // color as the axes.
        chart.getPaint(LineChart.PAINT_INFO).setColor(textColor);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(textColor);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setAxisMaxValue(80f);
        leftAxis.setAxisMinValue(0f);
        ChartStyles.setLeftAxisRange(chart, 10f);

        // Uses 11 dp insets on the left and right, and one dp on the top and bottom.
        float inset = Utils.convertDpToPixel(11f);
        float insetY = XLabelLineChartView.ONE_DP;
        chart.setViewPortOffsets(inset, insetY, inset, insetY);
    }

    // Shows only every n-th label so that at most about 17 remain.
    private void setSparseLabels(List<String> allLabels) {
        // Example: 40 labels give a step of ceil(40/17) = 3, keeping indices 0, 3, …, 39, which is
        // 14 labels. 17 or fewer labels give a step of 1 and keep them all. An empty list gives a
        // step of 0, but the loop then never runs.
        int step = (int) Math.ceil(allLabels.size() / 17.0);
        List<String> visibleLabels = new ArrayList<>();
        for (int i = 0; i < allLabels.size(); i += step) {
            visibleLabels.add(allLabels.get(i));
        }
        chartView.setLabels(visibleLabels);
    }
}
