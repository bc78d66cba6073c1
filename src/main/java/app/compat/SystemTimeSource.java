package app.compat;

import android.os.SystemClock;

import platform.api.DataUsageSource;

import java.util.Date;

public final class SystemTimeSource implements DataUsageSource {

  @Override
  public long getRxBytes() {
    return System.currentTimeMillis();
  }

  @Override
  public long getTxBytes() {
    return SystemClock.uptimeMillis();
  }

  /**
   * Built from getRxBytes, so the date is the current wall-clock time.
   */
  @Override
  public Date getStartDate() {
    return new Date(getRxBytes());
  }

  @Override
  public long getMobileRxBytes() {
    return SystemClock.elapsedRealtime();
  }

  /**
   * nanoTime has an arbitrary origin, so only differences between readings are meaningful.
   */
  @Override
  public long getMobileTxBytes() {
    return System.nanoTime();
  }
}
