/*
 * Holds the per-day RatChartEntry list for the RAT chart, plus two flags that
 * DataUsageFragment.showRatChart uses to show its WiFi-only and unknown-day hints. Equality and
 * hashing cover the list and both flags.
 */
package app.datausage.ui;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

// Zustand des RAT-Charts
public final class RatChartState {
    private final List dailyRatShares; // Liste der täglichen RAT-Anteile
    private final boolean wifiOnlyDays; // Gibt an, ob es WiFi-exklusive Tage gibt
    private final boolean unknownDays; // Gibt an, ob es unbekannte Tage gibt

    public RatChartState(List dailyRATShares, boolean wifiOnlyDays, boolean unknownDays) {
        Intrinsics.checkNotNullParameter(dailyRATShares, "dailyRATShares");
        // Keeps the caller's list reference without copying it, so later changes to that list
        // appear here and in equals and hashCode.
        this.dailyRatShares = dailyRATShares;
        this.wifiOnlyDays = wifiOnlyDays;
        this.unknownDays = unknownDays;
    }

    public final List getDailyRatShares() {
        return this.dailyRatShares;
    }

    public final boolean getUnknownDays() {
        return this.unknownDays;
    }

    public final boolean getWifiOnlyDays() {
        return this.wifiOnlyDays;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RatChartState)) {
            return false;
        }
        RatChartState ratChartState = (RatChartState)other;
        // areEqual compares the lists with equals, so states with equal entries in the same order
        // and the same flags are equal.
        return Intrinsics.areEqual(this.dailyRatShares, ratChartState.dailyRatShares) && this.wifiOnlyDays == ratChartState.wifiOnlyDays && this.unknownDays == ratChartState.unknownDays;
    }

    public int hashCode() {
        return (this.dailyRatShares.hashCode() * 31 + Boolean.hashCode(this.wifiOnlyDays)) * 31 + Boolean.hashCode(this.unknownDays);
    }

    public String toString() {
        return "RATChartState(dailyRATShares=" + this.dailyRatShares + ", hasWifiOnlyDays=" + this.wifiOnlyDays + ", hasUnknownDays=" + this.unknownDays + ")";
    }
}
