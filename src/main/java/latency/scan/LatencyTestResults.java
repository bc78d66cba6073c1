package latency.scan;

import java.io.Serializable;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * POJO for latency test sequence sampling results
 *
 */
public final class LatencyTestResults implements Serializable {
  /**
   * Equality compares steps element by element, so the same results in a different order are not
   * equal.
   */
  private final List steps;
  private final LatencyTestConfiguration configuration;

  /**
   * Constructs an instance of this class.
   *
   * @param configuration the test configuration for the test sequence
   * @param steps         the test steps of the sequence
   */
  public LatencyTestResults(List steps, LatencyTestConfiguration configuration) {
    Intrinsics.checkNotNullParameter(steps, "steps");
    this.steps = steps;
    // configuration may be null; hashCode counts it as 0, and equals treats two null
    // configurations as equal.
    this.configuration = configuration;
  }

  public final List getSteps() {
    return steps;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof LatencyTestResults)) {
      return false;
    } else {
      LatencyTestResults that = (LatencyTestResults) other;
      if (!Intrinsics.areEqual(steps, that.steps)) {
        return false;
      } else {
        return Intrinsics.areEqual(configuration, that.configuration);
      }
    }
  }

  @Override
  public int hashCode() {
    int stepsHash = steps.hashCode();
    int result = stepsHash * 31;
    return result + (configuration == null ? 0 : configuration.hashCode());
  }

  @Override
  public String toString() {
    return "LatencyTestResults(steps=" + steps + ", configuration=" + configuration + ")";
  }
}
