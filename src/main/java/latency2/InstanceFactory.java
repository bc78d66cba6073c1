package latency2;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * A zero-argument factory that returns a new LatencyTestImpl on every call. The lazy in
 * LatencyTest calls it once.
 */
final class InstanceFactory extends Lambda implements Function0 {
  public static final InstanceFactory INSTANCE = new InstanceFactory();

  InstanceFactory() {
    super(0);
  }

  @Override
  public final LatencyTestImpl invoke() {
    return new LatencyTestImpl();
  }
}
