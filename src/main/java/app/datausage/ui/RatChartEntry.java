/*
 * Value for one stacked bar of the RAT chart: an x-axis label and six shares, which
 * DataUsageFragment.showRatChart reads in the order 2G, 3G, 4G, 5G, WiFi, unknown. Equality,
 * hashing and toString cover all seven fields, so two entries are equal only when the label and
 * every share match.
 */
package app.datausage.ui;

import kotlin.jvm.internal.Intrinsics;

// Repräsentiert einen Eintrag des RAT-Charts
public final class RatChartEntry {
    private final String label; // Label des Eintrags
    private final float share2G; // Anteil 2G
    private final float share3G; // Anteil 3G
    private final float share4G; // Anteil 4G
    private final float share5G; // Anteil 5G
    private final float shareWifi; // Anteil WiFi
    private final float shareUnknown; // Anteil unbekannt

    public RatChartEntry(String xLabel, float share2G, float share3G, float share4G, float share5G, float shareWifi, float shareUnknown) {
        // Throws on a null label, which hashCode relies on because it calls label.hashCode()
        // without a check.
        Intrinsics.checkNotNullParameter(xLabel, "xLabel");
        this.label = xLabel;
        this.share2G = share2G;
        this.share3G = share3G;
        this.share4G = share4G;
        this.share5G = share5G;
        this.shareWifi = shareWifi;
        this.shareUnknown = shareUnknown;
    }

    public final float getShare2G() {
        return this.share2G;
    }

    public final float getShare3G() {
        return this.share3G;
    }

    public final float getShare4G() {
        return this.share4G;
    }

    public final float getShare5G() {
        return this.share5G;
    }

    public final float getShareUnknown() {
        return this.shareUnknown;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RatChartEntry)) {
            return false;
        }
        RatChartEntry ratChartEntry = (RatChartEntry)other;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches
        // the floatToIntBits values used in hashCode.
        return Intrinsics.areEqual(this.label, ratChartEntry.label) && Float.compare(this.share2G, ratChartEntry.share2G) == 0 && Float.compare(this.share3G, ratChartEntry.share3G) == 0 && Float.compare(this.share4G, ratChartEntry.share4G) == 0 && Float.compare(this.share5G, ratChartEntry.share5G) == 0 && Float.compare(this.shareWifi, ratChartEntry.shareWifi) == 0 && Float.compare(this.shareUnknown, ratChartEntry.shareUnknown) == 0;
    }

    public final float getShareWifi() {
        return this.shareWifi;
    }

    public final String getLabel() {
        return this.label;
    }

    public int hashCode() {
        int n = this.label.hashCode();
        // Folds each field in with the usual multiply-by-31 scheme, so equal entries always hash
        // alike.
        return ((((((n * 31 + Float.floatToIntBits(this.share2G)) * 31 + Float.floatToIntBits(this.share3G)) * 31 + Float.floatToIntBits(this.share4G)) * 31 + Float.floatToIntBits(this.share5G)) * 31 + Float.floatToIntBits(this.shareWifi)) * 31 + Float.floatToIntBits(this.shareUnknown));
    }

    public String toString() {
        // The text uses the constructor's parameter name xLabel rather than the field name.
        return "RATChartEntry(xLabel=" + this.label + ", share2G=" + this.share2G + ", share3G=" + this.share3G + ", share4G=" + this.share4G + ", share5G=" + this.share5G + ", shareWifi=" + this.shareWifi + ", shareUnknown=" + this.shareUnknown + ")";
    }
}
