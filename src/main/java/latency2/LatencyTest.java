package latency2;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.functions.Function1;

import latency.scan.LatencyTestConfiguration;

public interface LatencyTest {
  // qualified access reads the nested class's INSTANCE rather than this field
  Companion Companion = LatencyTest.Companion.INSTANCE;

  String getVersion();

  void start();

  void run(Function1 testResultsCallback, Function1 progressCallback);

  void setConfiguration(LatencyTestConfiguration newConfiguration);

  public final class Companion {
    private static final Lazy implLazy = LazyKt.lazy(InstanceFactory.INSTANCE);
    static final Companion INSTANCE = new Companion();

    private Companion() {
    }

    /**
     * Builds a single LatencyTestImpl on first call and returns that same instance afterwards.
     * Kotlin's default lazy synchronizes that first creation.
     */
    public final LatencyTest getImpl() {
      return (LatencyTest) implLazy.getValue();
    }
  }
}
