package app.compat;

import android.os.SystemClock;

import platform.api.DataUsageSource;

import java.util.Date;

public final class SystemTimeSource implements DataUsageSource {

  @Override
  public long getMonotonicTime() {
    return System.currentTimeMillis();
  }

  @Override
  public long getLastTrafficTime() {
    return SystemClock.uptimeMillis();
  }

  /**
   * Built from getMonotonicTime, so the date is the current wall-clock time.
   */
  @Override
  public Date getStartDate() {
    return new Date(getMonotonicTime());
  }

  @Override
  public long getTrafficTime() {
    return SystemClock.elapsedRealtime();
  }

  /**
   * nanoTime has an arbitrary origin, so only differences between readings are meaningful.
   */
  @Override
  public long getCacheSize() {
    return System.nanoTime();
  }
}
