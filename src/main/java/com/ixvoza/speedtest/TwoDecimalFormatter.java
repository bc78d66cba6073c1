package com.ixvoza.speedtest;

/**
 * Formats to two decimals
 */
public final class TwoDecimalFormatter extends AbstractValueFormatter {
    /**
     * Singleton instance
     */
    public static final TwoDecimalFormatter INSTANCE = new TwoDecimalFormatter();

    /**
     * The pattern keeps at least three integer digits and two decimals, so 5.1 becomes "005.10".
     */
    private TwoDecimalFormatter() {
        // the second parameter keeps its default value
        super("#000.00");
    }
}
