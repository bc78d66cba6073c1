package latency.scan;

import kotlin.jvm.internal.Intrinsics;

/**
 * POJO for latency test results
 *
 */
public final class LatencyTestResultData extends LatencyTestResult {
  private final int testIndex;
  private final int iterationIndex;
  /**
   * The base class keeps its own private copies of the endpoint and start time. The getters,
   * equals and hashCode here use these duplicates instead.
   */
  private final LatencyTestEndpoint testEndpoint;
  private final long responseTimeMsec;
  private final PayloadSize payloadSize;
  /**
   * Stored as a primitive, so unlike in LatencyTestResultError a start time is always present.
   */
  private final long startTimestamp;
  private final long stopTimestamp;
  private final long startNanos;
  private final long stopNanos;
  private final long intertestDelayMsec;

  public final int getTestIndex() {
    return testIndex;
  }

  public final long getIntertestDelayMsec() {
    return intertestDelayMsec;
  }

  public final int getIterationIndex() {
    return iterationIndex;
  }

  public final PayloadSize getPayloadSize() {
    return payloadSize;
  }

  public final long getResponseTimeMsec() {
    return responseTimeMsec;
  }

  public final long getStartNanos() {
    return startNanos;
  }

  public final long getStartTimestamp() {
    return startTimestamp;
  }

  public final long getStopNanos() {
    return stopNanos;
  }

  public final long getStopTimestamp() {
    return stopTimestamp;
  }

  /**
   * Every field takes part, including both clock pairs and the delay. Two runs with the same test
   * index are equal only if all their timings match too.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof LatencyTestResultData)) {
      return false;
    } else {
      LatencyTestResultData data = (LatencyTestResultData) other;
      if (testIndex != data.testIndex) {
        return false;
      } else if (iterationIndex != data.iterationIndex) {
        return false;
      } else if (!Intrinsics.areEqual(testEndpoint, data.testEndpoint)) {
        return false;
      } else if (responseTimeMsec != data.responseTimeMsec) {
        return false;
      } else if (payloadSize != data.payloadSize) {
        return false;
      } else if (startTimestamp != data.startTimestamp) {
        return false;
      } else if (stopTimestamp != data.stopTimestamp) {
        return false;
      } else if (startNanos != data.startNanos) {
        return false;
      } else if (stopNanos != data.stopNanos) {
        return false;
      } else {
        return intertestDelayMsec == data.intertestDelayMsec;
      }
    }
  }

  /**
   * Uses the same fields as equals, so the two must change together.
   */
  @Override
  public int hashCode() {
    int hash = testIndex;
    hash = hash * 31 + iterationIndex;
    hash = hash * 31 + testEndpoint.hashCode();
    hash = hash * 31 + Long.hashCode(responseTimeMsec);
    hash = hash * 31 + payloadSize.hashCode();
    hash = hash * 31 + Long.hashCode(startTimestamp);
    hash = hash * 31 + Long.hashCode(stopTimestamp);
    hash = hash * 31 + Long.hashCode(startNanos);
    hash = hash * 31 + Long.hashCode(stopNanos);
    return hash * 31 + Long.hashCode(intertestDelayMsec);
  }

  @Override
  public String toString() {
    return ("LatencyTestResultData(testIndex=" + testIndex + ", iterationIndex=" + iterationIndex + ", testEndpoint=" + testEndpoint + ", responseTimeMsec=" + responseTimeMsec + ", " +
      "payloadSize=" + payloadSize + ", startTimestamp=" + startTimestamp + ", stopTimestamp=" + stopTimestamp) + ", startNanos=" + startNanos + ", stopNanos=" + stopNanos + ", " +
      "intertestDelayMsec=" + intertestDelayMsec + ")";
  }

  /**
   * Instantiates a new instance of this class.
   *
   * @param testIndex        the overall latency test index
   * @param iterationIndex   the index of the iteration for this particular endpoint
   * @param testEndpoint     the {@link LatencyTestEndpoint} tested
   * @param responseTimeMsec the response time returned (in msec)
   * @param payloadSize      the {@link PayloadSize} used
   * @param startTimestamp   the system timestamp where the test was started
   * @param stopTimestamp    the system timestamp where the test was completed
   * @param startNanos       the system clock (in nanos) where the test was started
   * @param stopNanos        the system clock (in nanos) where the test was completed
   * @param delay            the inter-test delay measured from the previous test sampling
   */
  public LatencyTestResultData(int testIndex, int iterationIndex, LatencyTestEndpoint testEndpoint,
                               long responseTimeMsec, PayloadSize payloadSize, long startTimestamp,
                               long stopTimestamp, long startNanos, long stopNanos, long delay) {
    // Java requires the super call first, so the null checks below run only after the base has
    // stored testEndpoint. The long start time is boxed here and is never null.
    super(startTimestamp, testEndpoint, null);

    Intrinsics.checkNotNullParameter(testEndpoint, "testEndpoint");
    Intrinsics.checkNotNullParameter(payloadSize, "payloadSize");

    this.testIndex = testIndex;
    this.iterationIndex = iterationIndex;
    this.testEndpoint = testEndpoint;
    this.responseTimeMsec = responseTimeMsec;
    this.payloadSize = payloadSize;
    this.startTimestamp = startTimestamp;
    this.stopTimestamp = stopTimestamp;
    this.startNanos = startNanos;
    this.stopNanos = stopNanos;
    this.intertestDelayMsec = delay;
  }
}
