package app.result;

import speedtest.NetworkInfo2;

/**
 * This class describes the result of a performance test.
 * A more specific answer is in the appropriately named subclasses.
 * These are therefore derived from this class.
 */
public abstract class TestResult {
    private NetworkInfo2 start;
    private NetworkInfo2 end;
    private long duration;
    private boolean success;

    public final void setEnd(NetworkInfo2 networkInfo) {
        this.end = networkInfo;
    }

    public final void setStart(NetworkInfo2 networkInfo) {
        this.start = networkInfo;
    }

    /**
     * Duration is in nanoseconds.
     */
    public final void setDuration(long nanoSecs) {
        this.duration = nanoSecs;
    }

    public final void setSuccess(boolean flag) {
        this.success = flag;
    }

    /**
     * Returns null when this result is not a ThroughputResult, so callers must check before use.
     */
    public final ThroughputResult asThroughput() {
        TestResult testResult = this;
        if (!(testResult instanceof ThroughputResult)) {
            ThroughputResult nulType = null;
            return nulType;

        }
        return (ThroughputResult) testResult;
    }

    /**
     * Returns null when this result is not a PingResult.
     */
    public final PingResult asPing() {
        TestResult testResult = this;
        if (!(testResult instanceof PingResult)) {
            PingResult nulType = null;
            return nulType;

        }
        return (PingResult) testResult;
    }
}
