/*
 * Bucketing key for one package in one hour of one day, with day and hour derived from a creation
 * timestamp through TimeFormatter. The hash is cached at construction, and the package is written
 * Base64-encoded.
 */
package telemetry.keys;

import android.util.Base64;

import com.tm.monitoring.RoMonitor;

import json.JsonBuilder;
import app.time.TimeFormatter;

import java.io.UnsupportedEncodingException;

public class PackageDayHourKey implements Key2 {

  private final int hash;

  // content

  private final String packageName;
  final int dayOfYear;
  final int hourOfDay;

  public PackageDayHourKey(String packageName, long createdAt) {
    if (packageName == null) {
      // A null name becomes "unknown", so it produces the same key as an explicit "unknown".
      packageName = "unknown";
    }
    this.packageName = packageName;
    this.dayOfYear = TimeFormatter.getDayOfYear(createdAt);
    this.hourOfDay = TimeFormatter.getHourOfDay(createdAt);
    this.hash = computeHash();
  }

  private int computeHash() {
    int result = 0;
    result = (packageName != null ? packageName.hashCode() : 0);
    // hash = (name.hashCode() * 31 + dayOfYear) * 31 + hourOfDay.
    result = 31 * result + dayOfYear;
    result = 31 * result + hourOfDay;
    return result;
  }

  @Override
  public void serialize(JsonBuilder json) {
    String encpkg = "";
    try {
      // The UTF-8 bytes are encoded without line breaks; if encoding fails, the package field is
      // written as an empty string.
      encpkg = Base64.encodeToString(packageName.getBytes("UTF-8"), Base64.NO_WRAP);
    } catch (UnsupportedEncodingException e) {
      RoMonitor.logException(e);
    }

    json.putString("package", encpkg);
    json.putInt("doy", dayOfYear);
    json.putInt("hod", hourOfDay);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass keeps subclasses such as UnknownDayHourKey unequal to this class even
    // when their fields match.
    if (o == null || getClass() != o.getClass()) return false;

    PackageDayHourKey that = (PackageDayHourKey) o;

    if (dayOfYear != that.dayOfYear) return false;
    if (hourOfDay != that.hourOfDay) return false;
    if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    return hash;
  }

}
