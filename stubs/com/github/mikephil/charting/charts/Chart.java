// Stand-in for the MPAndroidChart 2.x chart library, which is not served to this build. Written from
// the app code that uses it: only the classes and members that code calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;

/**
 * A view that keeps the chart data it is given and draws it in onDraw. Without data it shows the
 * no-data text.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet>> extends View {

    /** getPaint: the paint of the no-data text. */
    public static final int PAINT_INFO = 7;

    protected T data;
    protected final Legend legend = new Legend();
    protected final XAxis xAxis = new XAxis();
    protected final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint descPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String description = "Description";
    private String noDataText = "No chart data available.";
    private String noDataTextDescription;
    protected boolean touchEnabled = true;
    protected boolean highlightPerTapEnabled = true;

    private boolean customViewPortOffsets;
    private final RectF viewPortOffsets = new RectF();

    /** x index and data set of the highlighted value; -1 for none. */
    protected int highlightXIndex = -1;
    protected int highlightDataSetIndex = -1;

    /** Fraction of each value drawn; animateY runs it from 0 to 1. */
    protected float phaseY = 1f;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        infoPaint.setColor(Color.rgb(247, 189, 51));
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(Utils.convertDpToPixel(12f));
        descPaint.setColor(Color.BLACK);
        descPaint.setTextAlign(Paint.Align.RIGHT);
        descPaint.setTextSize(Utils.convertDpToPixel(9f));
        labelPaint.setTextSize(Utils.convertDpToPixel(10f));
    }

    public void setData(T data) {
        this.data = data;
        highlightXIndex = -1;
        highlightDataSetIndex = -1;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        this.noDataTextDescription = text;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * Returns the paint for the given PAINT_ constant, or null.
     */
    public Paint getPaint(int which) {
        if (which == PAINT_INFO) {
            return infoPaint;
        }
        return null;
    }

    /**
     * Highlights the value at xIndex of the given data set; an xIndex below 0 clears it.
     */
    public void highlightValue(int xIndex, int dataSetIndex) {
        if (xIndex < 0 || data == null || dataSetIndex < 0 || dataSetIndex >= data.getDataSetCount()) {
            highlightXIndex = -1;
            highlightDataSetIndex = -1;
        } else {
            highlightXIndex = xIndex;
            highlightDataSetIndex = dataSetIndex;
        }
        invalidate();
    }

    /**
     * Fixes the space (in pixels) between the view's edges and the drawing area.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        customViewPortOffsets = true;
        viewPortOffsets.set(left, top, right, bottom);
        invalidate();
    }

    /**
     * Grows the values from zero to their full height.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(Easing.getEasingFunctionFromOption(easing));
        animator.addUpdateListener(animation -> {
            phaseY = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    protected boolean hasValues() {
        return data != null && data.getEntryCount() > 0;
    }

    /**
     * The area the data is drawn in: the view minus padding and offsets (the default offsets leave
     * room for enabled labels).
     */
    protected RectF contentRect() {
        RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (customViewPortOffsets) {
            rect.left += viewPortOffsets.left;
            rect.top += viewPortOffsets.top;
            rect.right -= viewPortOffsets.right;
            rect.bottom -= viewPortOffsets.bottom;
        } else {
            float offset = Utils.convertDpToPixel(5f);
            float labelSpace = labelPaint.getTextSize() * 1.5f;
            rect.inset(offset, offset);
            rect.left += defaultLeftOffset(labelSpace);
            if (xAxis.isEnabled()) {
                if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                    rect.bottom -= labelSpace;
                } else {
                    rect.top += labelSpace;
                }
            }
            if (legend.isEnabled()) {
                rect.bottom -= labelSpace;
            }
        }
        return rect;
    }

    protected float defaultLeftOffset(float labelSpace) {
        return 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasValues()) {
            float x = getWidth() / 2f;
            float y = getHeight() / 2f;
            if (!TextUtils.isEmpty(noDataText)) {
                canvas.drawText(noDataText, x, y, infoPaint);
            }
            if (!TextUtils.isEmpty(noDataTextDescription)) {
                canvas.drawText(noDataTextDescription, x, y + infoPaint.getTextSize() * 1.5f, infoPaint);
            }
            return;
        }
        RectF content = contentRect();
        drawData(canvas, content);
        drawXLabels(canvas, content);
        drawLegend(canvas);
        if (!TextUtils.isEmpty(description)) {
            canvas.drawText(description, getWidth() - getPaddingRight() - Utils.convertDpToPixel(10f), getHeight() - getPaddingBottom() - Utils.convertDpToPixel(10f), descPaint);
        }
    }

    /**
     * x position (centre) of the slot for xIndex within the content area.
     */
    protected abstract float xPosition(int xIndex, RectF content);

    protected abstract void drawData(Canvas canvas, RectF content);

    private void drawXLabels(Canvas canvas, RectF content) {
        if (!xAxis.isEnabled()) {
            return;
        }
        labelPaint.setColor(xAxis.getTextColor());
        labelPaint.setTextAlign(Paint.Align.CENTER);
        float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom + labelPaint.getTextSize() * 1.2f : content.top - labelPaint.getTextSize() * 0.4f;
        for (int i = 0; i < data.getXValCount(); i++) {
            String label = data.getXVals().get(i);
            if (label != null) {
                canvas.drawText(label, xPosition(i, content), y, labelPaint);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) {
            return;
        }
        labelPaint.setTextAlign(Paint.Align.LEFT);
        float size = labelPaint.getTextSize();
        float x = getPaddingLeft() + Utils.convertDpToPixel(5f);
        float y = getHeight() - getPaddingBottom() - size * 0.4f;
        Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet set = data.getDataSetByIndex(i);
            box.setColor(set.getColor());
            canvas.drawRect(x, y - size * 0.8f, x + size * 0.8f, y, box);
            x += size * 1.2f;
            labelPaint.setColor(legend.getTextColor());
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, y, labelPaint);
            x += labelPaint.measureText(label) + size;
        }
    }
}
