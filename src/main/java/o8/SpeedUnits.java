package o8;

/**
 * Speed unit conversions.
 */
public final class SpeedUnits {
    private SpeedUnits() {
    }

    /**
     * kbit/s to Mbit/s (1 Mbit/s = 1000 kbit/s).
     */
    public static double toMbps(long kbps) {
        return kbps / 1000.0;
    }
}
