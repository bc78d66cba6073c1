// Stand-in for the MPAndroidChart 2.x chart library, which is not served to this build. Written from
// the app code that uses it: only the classes and members that code calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

/**
 * One line per data set through its entries, optionally filled down to the axis, with circles
 * on the points and a highlight line at the highlighted value.
 */
public class LineChart extends BarLineChartBase<LineData> {
    private static final int FILL_ALPHA = 85;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float xPosition(int xIndex, RectF content) {
        int count = data.getXValCount();
        if (count <= 1) {
            return content.centerX();
        }
        return content.left + content.width() * xIndex / (count - 1);
    }

    @Override
    protected void drawValues(Canvas canvas, RectF content, float[] range) {
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setStyle(Paint.Style.STROKE);
        float bottom = yPosition(Math.max(range[0], 0f), range, content);
        canvas.save();
        canvas.clipRect(content);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < count; i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = xPosition(entry.getXIndex(), content);
                float y = yPosition(entry.getVal() * phaseY, range, content);
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xPosition(set.getEntryForIndex(count - 1).getXIndex(), content), bottom);
                fill.lineTo(xPosition(set.getEntryForIndex(0).getXIndex(), content), bottom);
                fill.close();
                fillPaint.setColor(set.getFillColor());
                fillPaint.setAlpha(FILL_ALPHA);
                canvas.drawPath(fill, fillPaint);
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(line, linePaint);
            for (int i = 0; i < count; i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = xPosition(entry.getXIndex(), content);
                float y = yPosition(entry.getVal() * phaseY, range, content);
                if (set.isDrawCirclesEnabled()) {
                    fillPaint.setColor(set.getColor());
                    canvas.drawCircle(x, y, Utils.convertDpToPixel(4f), fillPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    valuePaint.setTextSize(set.getValueTextSize());
                    valuePaint.setTextAlign(Paint.Align.CENTER);
                    valuePaint.setColor(set.getColor());
                    canvas.drawText(BarChart.formatValue(entry.getVal()), x, y - valuePaint.getTextSize() * 0.5f, valuePaint);
                }
                if (s == highlightDataSetIndex && entry.getXIndex() == highlightXIndex) {
                    highlightPaint.setColor(set.getHighLightColor());
                    highlightPaint.setStrokeWidth(set.getHighlightLineWidth());
                    highlightPaint.setPathEffect(set.getDashPathEffectHighlight());
                    Path mark = new Path();
                    mark.moveTo(x, content.top);
                    mark.lineTo(x, content.bottom);
                    if (set.isHorizontalHighlightIndicatorEnabled()) {
                        mark.moveTo(content.left, y);
                        mark.lineTo(content.right, y);
                    }
                    canvas.drawPath(mark, highlightPaint);
                }
            }
        }
        canvas.restore();
    }
}
