/*
 * Draws a running chart of download throughput as thin vertical bars over test progress 0 to 99.
 * recordSpeed stores each reading in a map keyed by progress and fills any zero gap behind it with
 * the same reading. It then rescales from the first fourteen points and triggers a redraw.
 * onSizeChanged splits the usable width into stroke-wide columns, each mapped to a progress value,
 * which onDraw uses to look up, cap and scale the speed. Columns at or before the last recorded
 * position use the good colour, the rest the poor one.
 */
package com.ixvoza.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import monitoring.log.ApiCallTracker;
import app.res.ColorIds;

import java.util.Map;
import java.util.TreeMap;

public class SpeedCourseView extends View {
    private Paint paint;
    private int strokeWidth;
    /**
     * Both stay -1 until onSizeChanged, so a draw before the first layout pass loops over no
     * columns.
     */
    private int columnCount = -1;
    private double progressPerColumn = -1;
    private static final int THROUGHPUT_LINE_SIZE_DIP = 2;
    private int lastPosition;
    /**
     * reset fills keys 0 to 99 with 0, and a value of 0 means no speed is known yet for that
     * progress.
     */
    private Map<Integer, Double> speedValues;
    private double maxSpeed;
    private int goodColor;
    private int poorColor;
    private int nonZeroCount;

    public SpeedCourseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedCourseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void recordSpeed(int position, double downThroughput) {
        // for 1+ progresses in case there was no callback from the middle
        speedValues.put(position, downThroughput);
        // Back-fill example: with 5.0 stored at 3 and a call for 6 with 8.0, the gap starts the
        // loop. It writes 8.0 at 5 and 4, then stops at the non-zero value at 3. On the first call
        // the last position is 0 and its value is still 0, so a reading at 5 also fills 0 to 4.
        if ((position - lastPosition > 1)
                || speedValues.get(lastPosition) == 0) {
            int i = position - 1;
            while ((i >= 0 && speedValues.get(i) == 0)) {
                speedValues.put(i, downThroughput);;
                i--;
            }
        }
        lastPosition = position;
        updateMaxSpeed();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();

        int xPos = getPaddingLeft() + strokeWidth;
        // One stroke width is kept free at the bottom and top, leaving room for the round caps.
        int yStart = height - strokeWidth;
        int maxLineLength = height - 2*strokeWidth;

        for (int i = 0; i < columnCount; i++) {
            // Bars are one stroke wide and placed one stroke apart, so skipping odd columns leaves
            // a stroke-wide gap between bars.
            if (i%2 == 1) continue;// display only every 2nd column
            double speed = getSpeedAt(i);
            if (speed <= 0) { // display nothing where no speed is known yet
                continue;
            }
            // Example: height 100 and stroke 4 give yStart 96 and a maximum of 92 px, so speed 50
            // against maxSpeed 100 draws 46 px. While maxSpeed is 0 the capped speed is 0, and the
            // column was already skipped above.
            int lineLength = (int) (speed / maxSpeed * maxLineLength);
            if (lineLength <= 0) lineLength = 1; // 1 pixel is a minimum length
            paint.setColor(getColorAt(i));
            canvas.drawLine(xPos + i*strokeWidth, yStart, xPos + i*strokeWidth, yStart - lineLength, paint);
        }
    }

    // speed for a column, capped at the current maximum
    private double getSpeedAt(int col) {
        int p = toProgress(col);
        Double value = speedValues.get(p);
        // A progress value with no map entry returns -1, which onDraw treats as unknown and skips.
        if (value == null) {
            ApiCallTracker.logCall("SpeedCourseView", String.format("Null value reported at pos=%d, progress=%d", col, p), ApiCallTracker.getElapsedTime());
            return -1.0d;
        }
        return Math.min(value, maxSpeed);
    }

    private int getColorAt(int col) {
        // Columns stay poor while the last recorded position is still 0.
        if (lastPosition != 0 && toProgress(col) <= lastPosition) {
            return goodColor;
        }
        return poorColor;
    }

    private int toProgress(int col) {
        // Example: 50 columns give 2.0 progress per column, so column 7 maps to progress 14.
        return (int)Math.round(col * progressPerColumn);
    }

    private void initPaint() {
        // reset runs first so the map exists before any reading arrives. The paint is created
        // below, after the stroke width it needs.
        reset();
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THROUGHPUT_LINE_SIZE_DIP, getResources().getDisplayMetrics());
        setWillNotDraw(false);
        goodColor = ContextCompat.getColor(getContext(), ColorIds.courseGood);
        poorColor = ContextCompat.getColor(getContext(), ColorIds.coursePoor);
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    // scale taken from the average of the first points
    private void updateMaxSpeed() {
        final int POINTS_TO_ESTIMATE = 14;
        if (nonZeroCount > POINTS_TO_ESTIMATE) return;
        // Averages progress 0 to 13 with zeros included, adds 10% and rounds: a sum of 140 gives
        // an average of 10 and a scale of 11. Because recordSpeed back-fills, a first reading of
        // 20 at position 30 fills the whole window and sets the scale to 22.
        nonZeroCount = 0;

        double sum = 0.0;
        for (int i=0; i<POINTS_TO_ESTIMATE; i++) {
            double val = speedValues.get(i);
            if (val > 0d) nonZeroCount++;
            sum += val;
        }
        maxSpeed = Math.round((sum / POINTS_TO_ESTIMATE) * 1.1); // add 10%
    }

    private Map<Integer, Double> getDefaultMap() {
        Map<Integer, Double> map = new TreeMap();
        for (int i=0; i<100; i++) {
            map.put(i, 0d);
        }
        return map;
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        int windowWidth = xNew - getPaddingLeft() - getPaddingRight();
        // Example: 300 px of usable width and a 4 px stroke give 75 columns and about 1.33
        // progress per column.
        columnCount =  windowWidth/strokeWidth;
        progressPerColumn = (double)100/columnCount;
    }

    /**
     * Restores the empty chart state; it does not itself request a redraw.
     */
    public void reset() {
        speedValues = getDefaultMap();
        maxSpeed = 0;
        lastPosition = 0;
        nonZeroCount = 0;
    }
}
