/*
 * A progress bar that rates a measured speed on a fixed six-point scale and marks the tariff
 * maximum with a line and a label. setMode picks the download or upload breakpoints, pairs them
 * with a 0 to 100 percent scale in ScaleHelper, rewrites the axis labels in Mbps and refreshes the
 * bar. setMeasuredValue and setTariffMaximum both convert kbps through the same ScaleHelper, so
 * setMode has to be called first. draw() overlays the tariff marker and moves its label to the
 * left of the line once the tariff passes 20 percent.
 */
package com.ixvoza.gui;

import android.view.View;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.res.ColorIds;
import app.res.FontIds;
import app.res.StringResources;

import app.ui.binding.ProgressPanelBinding;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import logging.Logger;

import app.support.ScaleHelper;

public class BNetzASpeedRatingView extends ConstraintLayout {
    /**
     * One flag per breakpoint, passed to ScaleHelper together with the speed and percent scales.
     */
    private static final boolean[] labelEnabled = {true, true, false, false, false, false};
    private ProgressPanelBinding binding;
    private Paint paint;
    private float tariffPercent;
    private String unitLabel;
    private boolean labelOnLeft;
    List labelViews;
    private float labelGap;
    private int measuredValue;
    private Mode mode;
    private float strokeHalf;
    private float textSize;
    private ScaleHelper scaleHelper = new ScaleHelper();
    /**
     * Breakpoints in kbps. The axis labels divide by 1000, so 150000.0f is shown as "150".
     */
    private static final float[] DOWNLOAD_SCALE = {0.0f, 2000.0f, 10000.0f, 50000.0f, 150000.0f, 500000.0f};
    private static final float[] UPLOAD_SCALE = {0.0f, 5000.0f, 10000.0f, 25000.0f, 50000.0f, 100000.0f};
    /**
     * Paired index by index with the speed breakpoints, so for downloads 2000 kbps sits at 20 and
     * 10000 kbps at 40.
     */
    private static final float[] PERCENT_SCALE = {0.0f, 20.0f, 40.0f, 60.0f, 80.0f, 100.0f};
    private float labelOffset = 0.0f;

    public enum Mode {
        DOWNLOAD,
        UPLOAD
    }

    public BNetzASpeedRatingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private float[] getCurrentScaleSpeeds() {
        return this.mode == Mode.DOWNLOAD ? DOWNLOAD_SCALE : UPLOAD_SCALE;
    }

    private void init(Context context) {
        ProgressPanelBinding progressPanelBinding = ProgressPanelBinding.inflateAndAttach(LayoutInflater.from(context), this, true);
        this.binding = progressPanelBinding;
        // These six views serve as the axis labels in this order, whatever their names say.
        this.labelViews = Arrays.asList(progressPanelBinding.downloadText, progressPanelBinding.uploadText, progressPanelBinding.pingText, progressPanelBinding.jitterText, progressPanelBinding.packetLossText, progressPanelBinding.statusText);
        this.unitLabel = getResources().getString(StringResources.tariffMaximumLabel);
        // The text size is in sp, so it follows the font scale. The other sizes are in dp.
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10.0f, getResources().getDisplayMetrics());
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, getResources().getDisplayMetrics());
        this.labelOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, getResources().getDisplayMetrics());
        this.labelGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics());
        this.strokeHalf = strokeWidth / 2.0f;
        // Without this the ViewGroup skips its own draw(), and the tariff marker would never be
        // painted.
        setWillNotDraw(false);
        Paint paint = new Paint();
        this.paint = paint;
        paint.setStrokeCap(Paint.Cap.SQUARE);
        this.paint.setAntiAlias(true);
        this.paint.setColor(ContextCompat.getColor(getContext(), ColorIds.speedRatingMarker));
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setTextSize(this.textSize);
        // Only the starting alignment; setTariffMaximum resets it each time.
        this.paint.setTextAlign(Paint.Align.RIGHT);
        this.paint.setTypeface(ResourcesCompat.getFont(getContext(), FontIds.defaultFont));
    }

    private void updateAxisLabels() {
        float[] currentScaleSpeeds = getCurrentScaleSpeeds();
        // A size mismatch is only logged. The loop still labels as many views as there are
        // breakpoints.
        if (this.labelViews.size() != currentScaleSpeeds.length) {
            Logger.e("updateAxisLabels: number of label views does not match speed values");
        }
        for (int i = 0; i < this.labelViews.size(); i++) {
            TextView textView = (TextView) this.labelViews.get(i);
            if (i < currentScaleSpeeds.length) {
                // Locale.ROOT keeps ASCII digits in every locale. For example, 2000.0f becomes
                // "2".
                textView.setText(String.format(Locale.ROOT, "%.0f", Float.valueOf(currentScaleSpeeds[i] / 1000.0f)));
            }
        }
    }

    private void updateProgress() {
        this.binding.progressBar.setProgress(Math.round(this.scaleHelper.toPercent(this.measuredValue)));
    }

    // Marks the tariff maximum on the progress bar with a line and a label
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // A tariff percent of zero or less draws no marker at all.
        if (this.tariffPercent > 0.0f) {
            float strokeWidth = this.strokeHalf * 2.0f;
            int height = this.binding.progressBar.getHeight();
            // Taking off the full stroke width keeps a line at 100 percent inside the bar's right
            // edge.
            int width = (int) (this.binding.progressBar.getWidth() - strokeWidth);
            int top = this.binding.progressBar.getTop();
            int left = this.binding.progressBar.getLeft();
            float lineTop = this.labelGap + this.strokeHalf;
            float lineBottom = height + top - strokeWidth;
            // Worked example: left 10, strokeHalf 2, bar width 300 (so width 296) and
            // tariffPercent 50 give lineX = 10 + 2 + 148 = 160.
            float lineX = left + this.strokeHalf + width * this.tariffPercent / 100.0f;
            // The label sits half a text size away from the line. The alignment set in
            // setTariffMaximum makes the text run away from the line.
            float textX = this.labelOnLeft ? lineX - this.textSize / 2.0f : this.textSize / 2.0f + lineX;
            float textY = top - this.labelOffset;
            canvas.drawLine(lineX, lineTop, lineX, lineBottom, this.paint);
            canvas.drawText(this.unitLabel, textX, textY, this.paint);
        }
    }

    public void setMeasuredValue(int speed) {
        this.measuredValue = speed;
        updateProgress();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        this.scaleHelper.setScale(getCurrentScaleSpeeds(), PERCENT_SCALE, labelEnabled);
        updateAxisLabels();
        updateProgress();
    }

    public void setTariffMaximum(int speed) {
        float percent = this.scaleHelper.toPercent(speed);
        this.tariffPercent = percent;
        // Above 20 percent the label goes left of the line, right-aligned. At or below 20 percent
        // it goes right, left-aligned, so labels near the start are not cut off at the left edge.
        boolean onLeft = percent > 20.0f;
        this.labelOnLeft = onLeft;
        this.paint.setTextAlign(onLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        // invalidate() is needed because the marker is drawn only in draw().
        invalidate();
    }
}
