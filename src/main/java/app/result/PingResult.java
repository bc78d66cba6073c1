/*
 * Holds the minimum, average and best round-trip times of a ping, in milliseconds. A value of zero
 * or less is treated as missing: getMinMs returns null for it, and toString prints "N/A". The
 * masked constructor puts 0 in place of each value whose bit is set.
 */
package app.result;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * This class describes the result of a ping measurement to a server
 * with information such as minimum and average round trip times.
 */
public final class PingResult extends TestResult {
    private double avgMs;
    private double bestMs;
    private double minMs;

    /**
     * Mask 7 sets bits 0, 1 and 2, so min, average and best all start at 0.
     */
    public PingResult() {
        this(0.0d, 0.0d, 0.0d, 7, null);
    }

    public final Double getMinMs() {
        return this.minMs > 0.0 ? Double.valueOf(this.minMs) : null;
    }

    public final void setBestMs(double d) {
        this.bestMs = d;
    }

    public final void setAvgMs(double d) {
        this.avgMs = d;
    }

    public final void setMinMs(double d) {
        this.minMs = d;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PingResult: ");
        sb.append("Min (ms): ");
        if (this.minMs > 0.0d) {
            sb.append(this.minMs);
        } else {
            sb.append("N/A");
        }
        sb.append(", ");
        sb.append("Avg (ms): ");
        if (this.avgMs > 0.0d) {
            sb.append(this.avgMs);
        } else {
            sb.append("N/A");
        }
        sb.append(", ");
        sb.append("Best 3 of 5 (ms): ");
        if (this.bestMs > 0.0d) {
            sb.append(this.bestMs);
        } else {
            sb.append("N/A");
        }
        String sb2 = sb.toString();
        // The Kotlin intrinsic throws if the built string is null, naming the given expression.
        Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
        return sb2;
    }


    // Each set bit of the mask selects the default of 0 for the matching value.
    public PingResult(double d, double d2, double d3, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? 0.0d : d, (i & 2) != 0 ? 0.0d : d2, (i & 4) != 0 ? 0.0d : d3);
    }

    /**
     * Arguments are assigned in the order min, average, best.
     */
    public PingResult(double d, double d2, double d3) {
        this.minMs = d;
        this.avgMs = d2;
        this.bestMs = d3;
    }

}
