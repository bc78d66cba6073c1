/*
 * Day-hour key for records without a package; it serializes only day and hour, and equals never
 * matches a PackageDayHourKey.
 */
package telemetry.keys;

import json.JsonBuilder;

public class UnknownDayHourKey extends PackageDayHourKey {

  public UnknownDayHourKey(long createdAt) {
    super("unknown", createdAt);
  }

  @Override
  public void serialize(JsonBuilder json) {
    json.putInt("doy", dayOfYear);
    json.putInt("hod", hourOfDay);
  }

}
