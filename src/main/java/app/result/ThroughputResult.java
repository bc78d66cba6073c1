package app.result;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * This class describes the result of a data transfer measurement to a server
 * with information such as throughput in kBit/s.
 */
public final class ThroughputResult extends TestResult {

    private double throughput;

    /**
     * Zero or negative throughput is reported as null, meaning no measurement.
     */
    public final Double getThroughput() {
        return this.throughput > 0.0 ? Double.valueOf(this.throughput) : null;
    }

    public final void setThroughput(double d) {
        this.throughput = d;
    }

    public String toString() {
        // Throughput is in kBit/s.
        return "DataTransferResult: Throughput [KBits]: " + this.throughput;
    }

    public ThroughputResult(double throughput) {
        this.throughput = throughput;
    }

    public ThroughputResult() {
        // Mask 1 selects the default, so throughput starts at 0.0, which getThroughput reports as
        // null.
        this(0.0d, 1, null);
    }

    // Bit 0 of the mask selects the default throughput of 0.
    public ThroughputResult(double d, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? 0.0d : d);
    }
}
