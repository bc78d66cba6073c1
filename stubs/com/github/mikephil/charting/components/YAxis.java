// Stand-in for the MPAndroidChart 2.x chart library, which is not served to this build. Written from
// the app code that uses it: only the classes and members that code calls.
package com.github.mikephil.charting.components;

/**
 * Value axis. Without a fixed minimum or maximum the range follows the data; the top and bottom
 * spaces are percentages of that range added above and below it.
 */
public class YAxis extends ComponentBase {
    private boolean customMax;
    private boolean customMin;
    private float axisMax;
    private float axisMin;
    private float spaceTop = 10f;
    private float spaceBottom = 10f;

    public void setAxisMaxValue(float max) {
        customMax = true;
        axisMax = max;
    }

    public void setAxisMinValue(float min) {
        customMin = true;
        axisMin = min;
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }

    /**
     * Returns {min, max} of the axis for data between dataMin and dataMax. The range always
     * includes zero unless a minimum is set.
     */
    public float[] computeRange(float dataMin, float dataMax) {
        float min = Math.min(0f, dataMin);
        float max = dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            range = 1f;
        }
        float bottom = customMin ? axisMin : min - range / 100f * spaceBottom;
        if (!customMin && min >= 0f) {
            bottom = 0f;
        }
        float top = customMax ? axisMax : max + range / 100f * spaceTop;
        if (top <= bottom) {
            top = bottom + 1f;
        }
        return new float[]{bottom, top};
    }
}
