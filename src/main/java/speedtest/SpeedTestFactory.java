package speedtest;

import android.content.Context;

import app.measurement.SpeedTestConfig;

/**
 * Creates {@link SpeedTestController} instances with the default settings.
 */
public final class SpeedTestFactory {

  private Context context;

  private SpeedTestListener listener;

  /** Used to store the configuration of the speed test */
  private SpeedTestConfig settings;

  /**
   * The video test is disabled for every controller this factory creates.
   */
  public SpeedTestFactory(Context context, SpeedTestListener listener) {
    this.context = context;
    this.listener = listener;
    this.settings = BaseSpeedTest.Companion.getConfig();

    disableDefaults();
  }

  /** Disables the video test in the settings obtained from {@link BaseSpeedTest}. */
  /**
   * A factory for tests that run with the given settings as they are, e.g. scheduled tests.
   */
  public SpeedTestFactory(Context context, SpeedTestListener listener, SpeedTestConfig settings) {
    this.context = context;
    this.listener = listener;
    this.settings = settings;
  }

  private void disableDefaults() {
    // Video
    settings.setVideo(false);
  }

  /**
   * Every controller receives this factory's same settings object and listener.
   */
  public SpeedTestController create() {
    return new SpeedTestController(context, listener, settings);
  }

}
