/*
 * Paints soft shadows from one shadow color at three alpha levels, which setShadowColor sets from
 * the constructor and on later calls. drawEdgeShadow fills a rectangle with a vertical linear
 * gradient, and drawCornerShadow fills a pie wedge with a radial gradient that is stretched to the
 * aspect ratio of the bounds. Both save the canvas, concatenate the caller's matrix, draw and then
 * restore, but both also change the caller's RectF in place. The gradient color and position
 * arrays are static, so every instance shares them and each draw call rewrites them.
 */
package app.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

public class ShadowRenderer {

    private static final int[] edgeColors = new int[3];
    private static final float[] edgePositions = new float[] {0.0f, .5f, 1f};

    private static final int[] cornerColors = new int[4];
    /**
     * Stops 1 and 2 are overwritten on every corner draw with values derived from elevation and
     * radius; only stops 0 and 3 stay fixed.
     */
    private static final float[] cornerPositions = new float[] {0.0f, 0.0f, .5f, 1f};

    private final Path cornerPath = new Path();

    private final Paint cornerErasePaint = new Paint();

    /**
     * Not used by the drawing methods here; setShadowColor keeps its color equal to startColor,
     * and getCornerPaint exposes it.
     */
    private final Paint cornerPaint = new Paint();

    private final Paint cornerShadowPaint;
    private final Paint edgeShadowPaint;

    private int startColor;
    private int midColor;
    private int endColor;

    public ShadowRenderer() {
        this(Color.BLACK);
    }

    public void drawCornerShadow(
            @NonNull Canvas canvas,
            @NonNull Matrix transform,
            @NonNull RectF bounds,
            int elevation,
            float startAngle,
            float sweepAngle) {
        // A negative sweep selects the precise mode, in which colors run from end to start, the
        // bounds are used as given and nothing is clipped. Otherwise the original wedge is kept as
        // a path, the bounds grow by elevation and colors run from start to end outward.
        boolean drawPreciseCorners = sweepAngle < 0.0f;
        Path localPath = cornerPath;

        if (drawPreciseCorners) {
            cornerColors[0] = 0;
            cornerColors[1] = endColor;
            cornerColors[2] = midColor;
            cornerColors[3] = startColor;
        } else {
            // Compute the points of the arc first.
            localPath.rewind();
            localPath.moveTo(bounds.centerX(), bounds.centerY());
            localPath.arcTo(bounds, startAngle, sweepAngle);
            localPath.close();

            // Insetting by a negative amount grows every side by elevation, so a box 20 wide with
            // elevation 4 becomes 28 wide and the radius below is 14.
            float annulusStart = -elevation;
            bounds.inset(annulusStart, annulusStart);

            cornerColors[0] = 0;
            cornerColors[1] = startColor;
            cornerColors[2] = midColor;
            cornerColors[3] = endColor;
        }

        float radius = bounds.width() / 2f;
        if (radius <= 0f) {
            // Discard any zero or negative radius shadows.
            return;
        }

        // The shadow occupies the outer elevation of the radius: with radius 14 and elevation 4,
        // stop 1 becomes 1 - 4/14 ≈ 0.714 and stop 2 falls halfway to the edge at ≈ 0.857.
        float insetRatio = 1.0f - (((float) elevation) / radius);
        cornerPositions[1] = insetRatio;
        cornerPositions[2] = insetRatio + (1f - insetRatio) / 2f;

        RadialGradient shader = new RadialGradient(
                bounds.centerX(),
                bounds.centerY(),
                radius,
                cornerColors,
                cornerPositions,
                Shader.TileMode.CLAMP
        );
        cornerShadowPaint.setShader(shader);

        canvas.save();
        canvas.concat(transform);
        // The gradient is a circle of radius width/2, and scaling y by height/width stretches it
        // into an ellipse when the bounds are not square.
        canvas.scale(1f, bounds.height() / bounds.width());

        if (!drawPreciseCorners) {
            // Clips out the inner wedge so the shadow shows only in the ring outside the original
            // arc.
            canvas.clipPath(localPath, Region.Op.DIFFERENCE);
            canvas.drawPath(localPath, cornerErasePaint);
        }

        canvas.drawArc(bounds, startAngle, sweepAngle, true, cornerShadowPaint);
        canvas.restore();
    }
    public void drawEdgeShadow(
            @NonNull Canvas canvas,
            @NonNull Matrix transform,
            @NonNull RectF bounds,
            int elevation) {
        // The net effect moves the top edge up by elevation: top 10, bottom 50 and elevation 4
        // become bottom 54, and the offset then gives top 6, bottom 50.
        bounds.bottom += elevation;
        bounds.offset(0, -elevation);

        edgeColors[0] = endColor;
        edgeColors[1] = midColor;
        edgeColors[2] = startColor;

        LinearGradient shader = new LinearGradient(
                bounds.left,
                bounds.top,
                bounds.left,
                bounds.bottom,
                edgeColors,
                edgePositions,
                Shader.TileMode.CLAMP
        );
        edgeShadowPaint.setShader(shader);

        canvas.save();
        canvas.concat(transform);
        canvas.drawRect(bounds, edgeShadowPaint);
        canvas.restore();
    }

    public Paint getCornerPaint() {
        return cornerPaint;
    }

    public void setShadowColor(int shadowColor) {
        // Keeps the RGB of shadowColor and replaces only its alpha, with values out of 255, so any
        // alpha passed in is ignored.
        startColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        midColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        endColor = ColorUtils.setAlphaComponent(shadowColor, 0);
        cornerPaint.setColor(startColor);
    }

    public ShadowRenderer(int shadowColor) {
        setShadowColor(shadowColor);

        cornerErasePaint.setColor(Color.TRANSPARENT);

        cornerShadowPaint = new Paint(Paint.DITHER_FLAG);
        cornerShadowPaint.setStyle(Paint.Style.FILL);

        edgeShadowPaint = new Paint(cornerShadowPaint);
    }
}
