package latency2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import kotlinx.coroutines.Dispatchers;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import app.test.TestRunner;

import pipeline.TaskHost;

import latency.storage.DataStore;
import latency.storage.DataStoreImpl;

import latency.scan.LatencyTestConfiguration;
import latency.scan.LatencyTestResults;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Lifecycle: start() or init() creates the scope and controller, and setConfiguration() must also
 * be called before run(). The configuration is read at each run, so it may be set before or after
 * start().
 */
public final class LatencyTestImpl implements LatencyTest {
  private LatencyTestConfiguration configuration;
  private TaskHost latencyController;
  private CoroutineScope scope;
  private final DataStore store = new DataStoreImpl();

  @Override
  public String getVersion() {
    return "1.0.0";
  }

  @Override
  public void start() {
    // Calling this again replaces both the scope and the controller with new ones.
    init(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()));
  }

  /**
   * Run can only be called when initialized already
   * start() is considered initialized
   */
  @Override
  public void run(Function1 onTestFinished, Function1 onNextStep) {
    Intrinsics.checkNotNullParameter(onTestFinished, "onTestFinished");
    Intrinsics.checkNotNullParameter(onNextStep, "onNextStep");

    // This is the only check that gives the "not initialized" message. A missing configuration or
    // scope instead surfaces as an uninitialized-property exception below.
    if (this.latencyController == null) {
      throw new IllegalStateException("library not initialized");
    }

    LatencyTestConfiguration runConfiguration = null;
    TaskHost controller;
    if (this.latencyController == null) {
      Intrinsics.throwUninitializedPropertyAccessException("latencyTestController");
      controller = null;
    } else {
      controller = this.latencyController;
    }

    LatencyTestConfiguration currentConfiguration = this.configuration;
    if (currentConfiguration == null) {
      Intrinsics.throwUninitializedPropertyAccessException("configuration");
      currentConfiguration = null;
    }

    int threadCount = currentConfiguration.getThreadCount();

    // Init controller with thread count and scope
    CoroutineScope currentScope = this.scope;
    if (currentScope == null) {
      Intrinsics.throwUninitializedPropertyAccessException("scope");
      currentScope = null;
    }

    // The controller is reinitialized with the current thread count and scope on every run, before
    // it processes anything.
    controller.init(threadCount, currentScope);
    // Run the test
    TaskHost processController = this.latencyController;
    if (this.latencyController == null) {
      Intrinsics.throwUninitializedPropertyAccessException("latencyTestController");
      processController = null;
    }

    LatencyTestConfiguration processConfiguration = this.configuration;
    if (processConfiguration == null) {
      Intrinsics.throwUninitializedPropertyAccessException("configuration");
    } else {
      runConfiguration = processConfiguration;
    }

    final class ResultHandler extends Lambda implements Function1 {
      ResultHandler() {
        super(1);
      }

      /**
       * Results are saved to the store before the caller is notified, so they stay stored even if
       * onTestFinished throws.
       */
      public final void handle(LatencyTestResults data) {
        Intrinsics.checkNotNullParameter(data, "data");
        LatencyTestImpl.getStore(LatencyTestImpl.this).save(data);
        onTestFinished.invoke(data);
      }

      @Override
      public Object invoke(Object result) {
        handle((LatencyTestResults) result);
        return Unit.INSTANCE;
      }
    }

    processController.process(runConfiguration, new ResultHandler(), onNextStep);
  }

  @Override
  public void setConfiguration(LatencyTestConfiguration newConfiguration) {
    Intrinsics.checkNotNullParameter(newConfiguration, "newConfiguration");
    this.configuration = newConfiguration;
  }

  public void init(CoroutineScope newScope) {
    Intrinsics.checkNotNullParameter(newScope, "scope");
    this.scope = newScope;
    this.latencyController = new TestRunner();
  }

  /**
   * A static accessor that lets the local ResultHandler reach the private store.
   */
  public static final DataStore getStore(LatencyTestImpl latencyTest) {
    return latencyTest.store;
  }
}
