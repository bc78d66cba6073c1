package com.ixvoza.speedtest;

import java.text.DecimalFormat;

import app.res.StringResources;

/**
 * Formats values in Mbps and switches when the value was in the G range
 *
 */
public abstract class DecimalSpeedFormatter implements SpeedFormatter {
    private final DecimalFormat largeFormat;
    private final DecimalFormat smallFormat;

    protected DecimalSpeedFormatter(boolean longFormat) {
        // Short format: 1.5 Gbps shows as "1.5". Long format: "1.500". DecimalFormat uses the
        // default locale's decimal separator.
        this.largeFormat = longFormat ? new DecimalFormat("#0.000") : new DecimalFormat("0.0##");
        // 25400 kbps shows as "25.4" with the short pattern and "025.40" with the long one.
        this.smallFormat = longFormat ? new DecimalFormat("#000.00") : new DecimalFormat("##0.0#");
    }

    @Override
    public UnitFormatter.FormattedValue format(int kbps) {
        // data was directly in kbps, convert to Mbps
        double speedMbps = kbps / 1000.0;

        UnitFormatter.FormattedValue result;

        // The switch is at 1000 Mbps, which is 1000000 kbps. Dividing by 1000.0 keeps the fraction
        // that integer division would drop.
        if (speedMbps >= 1000) {
            String value = largeFormat.format(speedMbps / 1000.0);

            result = new UnitFormatter.FormattedValue(value, StringResources.unitGbps);
        } else {
            String value = smallFormat.format(speedMbps);

            result = new UnitFormatter.FormattedValue(value, StringResources.unitMbps);
        }

        return result;
    }
}
