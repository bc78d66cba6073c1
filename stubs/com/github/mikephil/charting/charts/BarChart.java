// Stand-in for the MPAndroidChart 2.x chart library, which is not served to this build. Written from
// the app code that uses it: only the classes and members that code calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Bars side by side per x slot, one per data set; stacked entries are drawn part on part with the
 * data set's colours in stack order.
 */
public class BarChart extends BarLineChartBase<BarData> {
    /** Share of each slot left empty between groups. */
    private static final float GROUP_SPACE = 0.2f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int slotCount() {
        int count = data.getXValCount();
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                count = Math.max(count, set.getEntryForIndex(i).getXIndex() + 1);
            }
        }
        return Math.max(count, 1);
    }

    @Override
    protected float xPosition(int xIndex, RectF content) {
        float slot = content.width() / slotCount();
        return content.left + slot * (xIndex + 0.5f);
    }

    @Override
    protected void drawValues(Canvas canvas, RectF content, float[] range) {
        int setCount = data.getDataSetCount();
        float slot = content.width() / slotCount();
        float barWidth = slot * (1f - GROUP_SPACE) / Math.max(setCount, 1);
        float zero = yPosition(Math.max(range[0], 0f), range, content);
        highlightPaint.setColor(Color.BLACK);
        highlightPaint.setAlpha(120);
        canvas.save();
        canvas.clipRect(content);
        for (int s = 0; s < setCount; s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = content.left + slot * entry.getXIndex() + slot * GROUP_SPACE / 2f + barWidth * s;
                float right = left + barWidth;
                float top;
                if (entry.isStacked()) {
                    float base = 0f;
                    float[] vals = entry.getVals();
                    for (int j = 0; j < vals.length; j++) {
                        barPaint.setColor(set.getColor(j));
                        float bottomY = yPosition(base * phaseY, range, content);
                        base += vals[j];
                        float topY = yPosition(base * phaseY, range, content);
                        canvas.drawRect(left, topY, right, bottomY, barPaint);
                    }
                    top = yPosition(base * phaseY, range, content);
                } else {
                    barPaint.setColor(set.getColor(i));
                    top = yPosition(entry.getVal() * phaseY, range, content);
                    canvas.drawRect(left, Math.min(top, zero), right, Math.max(top, zero), barPaint);
                }
                if (s == highlightDataSetIndex && entry.getXIndex() == highlightXIndex) {
                    canvas.drawRect(left, Math.min(top, zero), right, Math.max(top, zero), highlightPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    valuePaint.setTextSize(set.getValueTextSize());
                    valuePaint.setTextAlign(Paint.Align.CENTER);
                    valuePaint.setColor(Color.BLACK);
                    canvas.drawText(formatValue(entry.getVal()), (left + right) / 2f, top - valuePaint.getTextSize() * 0.3f, valuePaint);
                }
            }
        }
        canvas.restore();
    }

    static String formatValue(float value) {
        return String.format("%.1f", value);
    }
}
