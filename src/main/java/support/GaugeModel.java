package support;

/**
 * Maps a speed onto the needle angle of the speed-test gauge (0 to 90 degrees). The scale is
 * given as band limits with the angle each limit sits at; a speed between two limits gets the
 * linearly interpolated angle. Speeds below the first limit sit at its angle, speeds above the
 * last at the last angle.
 */
public final class GaugeModel {

    private float[] bands = {0f};
    private float[] angles = {0f};
    private boolean[] flags = {false};

    /**
     * @param bands  ascending speed limits, in the unit later passed to angleFor
     * @param angles angle of each limit
     * @param flags  one per limit, kept with the scale
     */
    public void setRanges(float[] bands, float[] angles, boolean[] flags) {
        this.bands = bands;
        this.angles = angles;
        this.flags = flags;
    }

    public float angleFor(float speed) {
        int last = bands.length - 1;
        if (speed <= bands[0]) {
            return angles[0];
        }
        if (speed >= bands[last]) {
            return angles[last];
        }
        int i = 1;
        while (speed > bands[i]) {
            i++;
        }
        // Example with limits 2000 and 10000 at 20 and 38 degrees: 6000 gives 29 degrees.
        float share = (speed - bands[i - 1]) / (bands[i] - bands[i - 1]);
        return angles[i - 1] + share * (angles[i] - angles[i - 1]);
    }
}
