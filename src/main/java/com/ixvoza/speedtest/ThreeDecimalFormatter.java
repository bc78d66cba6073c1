package com.ixvoza.speedtest;

/**
 * Formats to three decimals
 */
public final class ThreeDecimalFormatter extends AbstractValueFormatter {
    /**
     * Singleton instance
     */
    public static final ThreeDecimalFormatter INSTANCE = new ThreeDecimalFormatter();

    /**
     * The pattern keeps at least two integer digits and three decimals, so 5.1 becomes "05.100".
     */
    private ThreeDecimalFormatter() {
        // the second parameter keeps its default value
        super("#00.000");
    }
}
