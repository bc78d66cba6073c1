package com.ixvoza.speedtest;

/**
 * Formats values in Mbps and switches when the value was in the G range
 *
 */
public final class PreciseSpeedFormatter extends DecimalSpeedFormatter {
    /**
     * Singleton instance
     */
    public static final PreciseSpeedFormatter INSTANCE = new PreciseSpeedFormatter();

    private PreciseSpeedFormatter() {
        // true selects the zero-padded patterns, for example "025.40" for 25400 kbps.
        super(true);
    }
}
