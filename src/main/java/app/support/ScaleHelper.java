package app.support;

/**
 * Maps a value onto a scale given by matching points, e.g. speeds in kbps to percent or degrees.
 * Between two points the value is interpolated linearly where the flag of the lower point is set,
 * otherwise logarithmically; outside the points it is held at the first or last target.
 */
public final class ScaleHelper {

    private float[] values = new float[0];
    private float[] targets = new float[0];
    private boolean[] linear = new boolean[0];

    public void setScale(float[] values, float[] targets, boolean[] linear) {
        this.values = values;
        this.targets = targets;
        this.linear = linear;
    }

    public float toPercent(float value) {
        int last = values.length - 1;
        if (last < 0) {
            return 0.0f;
        }
        if (value <= values[0]) {
            return targets[0];
        }
        if (value >= values[last]) {
            return targets[last];
        }
        int i = 0;
        while (value >= values[i + 1]) {
            i++;
        }
        float low = values[i];
        float high = values[i + 1];
        float fraction;
        if (linear[i] || low <= 0.0f) {
            fraction = (value - low) / (high - low);
        } else {
            fraction = (float) (Math.log(value / low) / Math.log(high / low));
        }
        return targets[i] + fraction * (targets[i + 1] - targets[i]);
    }
}
