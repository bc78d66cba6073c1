package com.ixvoza.speedtest;

/**
 * Formats values in Mbps and switches when the value was in the G range
 *
 */
public final class ShortSpeedFormatter extends DecimalSpeedFormatter {
    /**
     * Singleton instance
     */
    public static final ShortSpeedFormatter INSTANCE = new ShortSpeedFormatter();

    private ShortSpeedFormatter() {
        // false selects the unpadded patterns, for example "25.4" for 25400 kbps.
        super(false);
    }
}
