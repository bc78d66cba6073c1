package latency.scan;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Base class for latency test result data.
 */
public abstract class LatencyTestResult implements Serializable {
  /**
   * Nullable because error results may lack a start time. Successful results always pass a boxed
   * value.
   */
  private final Long startTimestamp;
  private final LatencyTestEndpoint testEndpoint;

  /**
   * Gets the {@link LatencyTestEndpoint} tested.
   *
   * @return the {@link LatencyTestEndpoint} tested.
   */
  public final LatencyTestEndpoint getTestEndpoint() {
    return this.testEndpoint;
  }

  /**
   * Instantiates a new instance of this class.
   */
  private LatencyTestResult(Long startTimestamp, LatencyTestEndpoint testEndpoint) {
    this.startTimestamp = startTimestamp;
    this.testEndpoint = testEndpoint;
  }

  /**
   * This is the only way to build the base, since the two-argument constructor is private; the
   * marker is ignored.
   */
  public LatencyTestResult(Long startTimestamp, LatencyTestEndpoint testEndpoint, DefaultConstructorMarker marker) {
    this(startTimestamp, testEndpoint);
  }
}
