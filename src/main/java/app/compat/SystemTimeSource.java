/*
 * Implements TimeSource with the platform clocks: wall-clock millis and Date can jump when the
 * device time is changed, while the other three are monotonic.
 */
package app.compat;

import android.os.SystemClock;

import platform.api.TimeSource;

import java.util.Date;

public final class SystemTimeSource implements TimeSource {

  @Override
  public long getCurrentTimeMillis() {
    return System.currentTimeMillis();
  }

  @Override
  public long getUptimeMillis() {
    // Stops counting in deep sleep, unlike elapsedRealtime.
    return SystemClock.uptimeMillis();
  }

  /**
   * Built from getCurrentTimeMillis, so the date is the current wall-clock time.
   */
  @Override
  public Date getCurrentDate() {
    return new Date(getCurrentTimeMillis());
  }

  @Override
  public long getElapsedRealtime() {
    return SystemClock.elapsedRealtime();
  }

  @Override
  public long getNanoTime() {
    return System.nanoTime();
  }
}
