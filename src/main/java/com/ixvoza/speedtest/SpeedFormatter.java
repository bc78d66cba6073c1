package com.ixvoza.speedtest;

/**
 * Formats speed values
 *
 */
public interface SpeedFormatter {
    /**
     * Change an integer in kbps to a formatted value and a unit.
     *
     * @param kbps speed value in kbps
     * @return format value pair
     */
    UnitFormatter.FormattedValue format(int kbps);
}
