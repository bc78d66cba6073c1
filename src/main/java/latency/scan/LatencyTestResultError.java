package latency.scan;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * POJO for latency test error.
 *
 */
public final class LatencyTestResultError extends LatencyTestResult {
  private final int testIndex;
  private final int iterationIndex;
  private final LatencyTestEndpoint testEndpoint;
  private final PayloadSize payloadSize;
  /**
   * Timing fields are nullable because an error may occur before a start or stop time exists;
   * errorMessage may also be null.
   */
  private final Long startTimestamp;
  private final Long stopTimestamp;
  private final Long startNanos;
  private final Long stopNanos;
  private final Long intertestDelayMsec;
  private final String errorMessage;
  private final ErrorType errorType;

  public final String getErrorMessage() {
    return errorMessage;
  }

  public final ErrorType getErrorType() {
    return errorType;
  }

  public final Long getIntertestDelayMsec() {
    return intertestDelayMsec;
  }

  public final int getIterationIndex() {
    return iterationIndex;
  }

  public final PayloadSize getPayloadSize() {
    return payloadSize;
  }

  public final Long getStartNanos() {
    return startNanos;
  }

  public final Long getStartTimestamp() {
    return startTimestamp;
  }

  public final Long getStopNanos() {
    return stopNanos;
  }

  public final Long getStopTimestamp() {
    return stopTimestamp;
  }

  public final int getTestIndex() {
    return testIndex;
  }

  /**
   * The nullable fields are compared null-safely: two nulls are equal, but a null and a value are
   * not.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof LatencyTestResultError)) {
      return false;
    } else {
      LatencyTestResultError data = (LatencyTestResultError) other;
      if (testIndex != data.testIndex) {
        return false;
      } else if (iterationIndex != data.iterationIndex) {
        return false;
      } else if (!Intrinsics.areEqual(testEndpoint, data.testEndpoint)) {
        return false;
      } else if (payloadSize != data.payloadSize) {
        return false;
      } else if (!Intrinsics.areEqual(startTimestamp, data.startTimestamp)) {
        return false;
      } else if (!Intrinsics.areEqual(stopTimestamp, data.stopTimestamp)) {
        return false;
      } else if (!Intrinsics.areEqual(startNanos, data.startNanos)) {
        return false;
      } else if (!Intrinsics.areEqual(stopNanos, data.stopNanos)) {
        return false;
      } else if (!Intrinsics.areEqual(intertestDelayMsec, data.intertestDelayMsec)) {
        return false;
      } else if (!Intrinsics.areEqual(errorMessage, data.errorMessage)) {
        return false;
      } else {
        return errorType == data.errorType;
      }
    }
  }

  /**
   * A null field contributes 0, which stays consistent with equals treating two nulls as equal.
   */
  @Override
  public int hashCode() {
    int hash = testIndex;
    hash = hash * 31 + iterationIndex;
    hash = hash * 31 + testEndpoint.hashCode();
    hash = hash * 31 + payloadSize.hashCode();
    hash = hash * 31 + (startTimestamp == null ? 0 : startTimestamp.hashCode());
    hash = hash * 31 + (stopTimestamp == null ? 0 : stopTimestamp.hashCode());
    hash = hash * 31 + (startNanos == null ? 0 : startNanos.hashCode());
    hash = hash * 31 + (stopNanos == null ? 0 : stopNanos.hashCode());
    hash = hash * 31 + (intertestDelayMsec == null ? 0 : intertestDelayMsec.hashCode());
    hash = hash * 31 + (errorMessage != null ? errorMessage.hashCode() : 0);
    return hash * 31 + errorType.hashCode();
  }

  @Override
  public String toString() {
    return "LatencyTestResultError(testIndex=" + testIndex + ", iterationIndex=" + iterationIndex + ", testEndpoint=" + testEndpoint + ", payloadSize=" + payloadSize + ", " +
      "startTimestamp=" + startTimestamp + ", stopTimestamp=" + stopTimestamp + ", startNanos=" + startNanos + ", stopNanos=" + stopNanos + ", " +
      "intertestDelayMsec=" + intertestDelayMsec + ", errorMessage=" + errorMessage + ", errorType=" + errorType + ")";
  }

  /**
   * Instantiates a new instance of this class.
   *
   * @param testIndex        the overall latency test index
   * @param iterationIndex   the overall latency test iteration
   * @param testEndpoint     the {@link LatencyTestEndpoint} tested
   * @param payloadSize      the {@link PayloadSize} used
   * @param startTimestamp   the system timestamp where the test was started
   * @param stopTimestamp    the system timestamp where the test was completed
   * @param startNanos       the system clock (in nanos) where the test was started
   * @param stopNanos        the system clock (in nanos) where the test was completed
   * @param intertestDelay   the inter-test delay measured from the previous test sampling
   * @param errorMessage     the error message
   * @param errorType        the type of the error
   */
  public LatencyTestResultError(int testIndex, int iterationIndex, LatencyTestEndpoint testEndpoint,
                                PayloadSize payloadSize, Long startTimestamp, Long stopTimestamp, Long startNanos,
                                Long stopNanos, Long intertestDelay, String errorMessage, ErrorType errorType) {
    // The super call must come first, so the base stores testEndpoint before the null checks below
    // run. startTimestamp may reach the base as null.
    super(startTimestamp, testEndpoint, null);

    Intrinsics.checkNotNullParameter(testEndpoint, "testEndpoint");
    Intrinsics.checkNotNullParameter(payloadSize, "payloadSize");
    Intrinsics.checkNotNullParameter(errorType, "errorType");

    this.testIndex = testIndex;
    this.iterationIndex = iterationIndex;
    this.testEndpoint = testEndpoint;
    this.payloadSize = payloadSize;
    this.startTimestamp = startTimestamp;
    this.stopTimestamp = stopTimestamp;
    this.startNanos = startNanos;
    this.stopNanos = stopNanos;
    this.intertestDelayMsec = intertestDelay;
    this.errorMessage = errorMessage;
    this.errorType = errorType;
  }

  /**
   * Only bits 16 to 512 of mask are read, defaulting the four timing values, the delay and
   * errorMessage to null. The indexes, endpoint, payload size and errorType have no default and
   * are always passed through.
   */
  public LatencyTestResultError(int testIndexVal, int iterationIndexVal, LatencyTestEndpoint testEndpointVal,
                                PayloadSize payloadSizeVal, Long startTimestampVal, Long stopTimestampVal,
                                Long startNanosVal, Long stopNanosVal, Long intertestDelayVal, String errorMessageVal,
                                ErrorType errorTypeVal, int mask, DefaultConstructorMarker marker) {
    this(testIndexVal, iterationIndexVal, testEndpointVal, payloadSizeVal, (mask & 16) != 0 ? null : startTimestampVal,
      (mask & 32) != 0 ? null : stopTimestampVal, (mask & 64) != 0 ? null : startNanosVal,
      (mask & 128) != 0 ? null : stopNanosVal,
      (mask & 256) != 0 ? null : intertestDelayVal, (mask & 512) != 0 ? null : errorMessageVal, errorTypeVal);
  }

  /**
   * Codes run from 1 to 6, one more than ordinal(), so code that needs the number should use
   * getCode rather than the ordinal.
   */
  public static enum ErrorType {
    /**
     * The general error
     */
    GENERAL_ERROR(1),

    /**
     * Unknown host exception
     */
    UNKNOWN_HOST(2),
    /**
     * The connection timed out
     */
    TIMEOUT(3),
    /**
     * Input/output error
     */
    IO_ERROR(4),
    /**
     * The socket exception (general)
     */
    SOCKET_EXCEPTION(5),
    /**
     * The protocol violation exception
     */
    PROTOCOL_EXCEPTION(6),
    ;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    /**
     * The error numerical code
     */
    private final int code;

    /**
     * Instantiates an entry of this enumeration
     *
     * @param code the error numerical code
     */
    private ErrorType(int code) {
      this.code = code;
    }

    /**
     * Retrieves the code of the error type.
     *
     * @return The code of the error type
     */
    public final int getCode() {
      return this.code;
    }
  }
}
