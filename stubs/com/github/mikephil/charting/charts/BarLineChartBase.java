// Stand-in for the MPAndroidChart 2.x chart library, which is not served to this build. Written from
// the app code that uses it: only the classes and members that code calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;

/**
 * Chart with a value axis on each side, a grid background and an optional border.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet>> extends Chart<T> {
    protected final YAxis axisLeft = new YAxis();
    protected final YAxis axisRight = new YAxis();
    private boolean drawGridBackground = true;
    private boolean drawBorders;
    private final Paint gridBackgroundPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean dragEnabled = true;
    protected boolean scaleEnabled = true;
    protected boolean pinchZoom;

    public BarLineChartBase(Context context) {
        super(context);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        gridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    /**
     * The width is given in dp.
     */
    public void setBorderWidth(float width) {
        borderPaint.setStrokeWidth(Utils.convertDpToPixel(width));
    }

    @Override
    protected float defaultLeftOffset(float labelSpace) {
        return axisLeft.isEnabled() ? labelSpace * 2f : 0f;
    }

    /**
     * {min, max} of the left axis for the current data.
     */
    protected float[] yRange() {
        return axisLeft.computeRange(data.getYMin(), data.getYMax());
    }

    protected float yPosition(float value, float[] range, RectF content) {
        float fraction = (value - range[0]) / (range[1] - range[0]);
        return content.bottom - fraction * content.height();
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        if (drawGridBackground) {
            canvas.drawRect(content, gridBackgroundPaint);
        }
        float[] range = yRange();
        drawValues(canvas, content, range);
        if (drawBorders) {
            canvas.drawRect(content, borderPaint);
        }
        if (axisLeft.isEnabled()) {
            labelPaint.setColor(axisLeft.getTextColor());
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            float x = content.left - Utils.convertDpToPixel(3f);
            canvas.drawText(formatAxisValue(range[1]), x, content.top + labelPaint.getTextSize(), labelPaint);
            canvas.drawText(formatAxisValue(range[0]), x, content.bottom, labelPaint);
        }
        if (axisRight.isEnabled()) {
            labelPaint.setColor(axisRight.getTextColor());
            labelPaint.setTextAlign(Paint.Align.LEFT);
            float x = content.right + Utils.convertDpToPixel(3f);
            canvas.drawText(formatAxisValue(range[1]), x, content.top + labelPaint.getTextSize(), labelPaint);
            canvas.drawText(formatAxisValue(range[0]), x, content.bottom, labelPaint);
        }
    }

    private static String formatAxisValue(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }

    protected abstract void drawValues(Canvas canvas, RectF content, float[] range);
}
