package usage2;

import com.tm.util.UsageFilter;

import telemetry.keys.Granularity;
import telemetry.keys.Key2;
import telemetry.keys.PackageDayHourKey;
import telemetry.keys.RecordStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import netinfo.StorageInfo;

import usage.tracking.UsageEventRecord;

import app.store.AppPrefs;

import app.compat.ServiceRegistry;

import json.JsonBuilder;

import app.time.TimeFormatter;

public class UsageReporter {

  /**
   * Returns only user-interaction events, with repeats removed. A null input gives an empty list.
   * An event is kept when its package differs from the last kept one, or when it is more than 2000
   * after it. For package A at 10000, 11500 and 12600, the events at 10000 and 12600 are kept.
   * Each comparison is against the last kept event, not the last seen one.
   */
  static List filterEvents(List events) {
    List result = new ArrayList();

    if (events == null) {
      return result;
    }

    List eventFilter = new ArrayList();
    eventFilter.add(UsageEventRecord.EventType.USER_INTERACTION);

    final List<UsageEventRecord> filteredEvents =
        (List<UsageEventRecord>) UsageFilter.filterByType(events, eventFilter);
    long lastTimestamp = 0;
    String lastPackage = "";
    for (UsageEventRecord ev : filteredEvents) {
      if ((ev.getTimestamp() - lastTimestamp) > 2000
          || !lastPackage.equals(ev.getPackageName())) { // drop repeats of the same package within 2 seconds
        result.add(new UsageEvent(ev.getTimestamp(), ev.getPackageName()));

        lastTimestamp = ev.getTimestamp();
        lastPackage = ev.getPackageName();
      }
    }

    return result;
  }
  /**
   * Updates the field and the stored preference together, so the next report's window starts where
   * this one ended.
   */
  private void storeTimestamp(long timestamp) {
    lastTimestamp = timestamp;
    AppPrefs.setNotificationLastTrigger(lastTimestamp);
  }
  long lastTimestamp = AppPrefs.getNotificationLastTrigger(StorageInfo.getCurrentTimeMillis());

  private JsonBuilder buildAggregates(
      telemetry.keys.Granularity type, HashMap buckets) {
    JsonBuilder b = new JsonBuilder().put("type", type.getCode());
    for (Key2 key : (Set<Key2>) buckets.keySet()) {
      b.putObject("entry",
          new JsonBuilder()
              .putKey("key", key)
              .put("cnt", ((List) buckets.get(key)).size())
      );
    }
    return b;
  }
  /**
   * Reports only when the SDK version is at least 23. Otherwise it returns false and leaves the
   * window start unchanged. The window runs from the last stored end to now.
   */
  public boolean appendReport(StringBuilder sb) {
    if (ServiceRegistry.getSdkVersion() >= 23) {
      long startTs = lastTimestamp;
      long endTs = StorageInfo.getCurrentTimeMillis();

      final List filteredEvents =
          filterEvents(ServiceRegistry.getStorageProvider().readEvents(startTs, endTs));
      // Groups events into buckets keyed by package, day and hour. buildAggregates then emits one
      // entry per bucket with its event count.
      RecordStore usageEventStore = new RecordStore(new RecordStore.KeyProvider() {
        public Key2 toKey(UsageEvent event) {
          return new PackageDayHourKey(event.packageName, event.timestamp);
        }
        @Override
        public Granularity getGranularity() {
          return Granularity.PACKAGE_DAY_HOUR;
        }
        @Override
        public Key2 keyOf(Object record) {
          return toKey((UsageEvent) record);
        }
      });

      usageEventStore.addAll(filteredEvents);
      sb.append(
          new JsonBuilder().putObject("Notifications",
              new JsonBuilder()
                  .put("version", 1)
                  .putString("startTs", TimeFormatter.format(startTs))
                  .putString("endTs", TimeFormatter.format(endTs))
                  .putObject("aggregates",
                      buildAggregates(
                          usageEventStore.getKeyProvider().getGranularity(),
                          usageEventStore.getBuckets()
                      )
                  )
          ).toString()
      );

      // This runs only after the report has been appended. If anything earlier throws, the window
      // is not advanced and the same events are read again next time.
      storeTimestamp(endTs);

      return true;
    }

    return false;
  }
}
