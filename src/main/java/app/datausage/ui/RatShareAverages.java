package app.datausage.ui;

import com.ixvoza.linespeed.NetworkSpeeds;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

/**
 * Average share (whole percent) per mobile technology. DataUsageFragment shows a technology's view
 * only when the map contains it.
 */
public final class RatShareAverages {
    private final Map<NetworkSpeeds.NetworkType, Integer> averages;

    public RatShareAverages(Map<NetworkSpeeds.NetworkType, Integer> averages) {
        Intrinsics.checkNotNullParameter(averages, "averages");
        this.averages = averages;
    }

    public final Map<NetworkSpeeds.NetworkType, Integer> getAverages() {
        return this.averages;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RatShareAverages)) {
            return false;
        }
        return Intrinsics.areEqual(this.averages, ((RatShareAverages) other).averages);
    }

    public int hashCode() {
        return this.averages.hashCode();
    }

    public String toString() {
        return "RATShareAverages(averages=" + this.averages + ")";
    }
}
