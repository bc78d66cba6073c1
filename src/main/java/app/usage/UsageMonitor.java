/*
 * Stores usage records derived from calls and prunes old ones. collect converts trackers through
 * RecordCollector over the window from the last collection time to now. It saves any results to
 * the monitoring database and runs the monitor's periodic tasks, then persists now as the next
 * window start. deleteOldCdrStatistics(60) runs at construction and then at most once per 24
 * hours, checked after each collect.
 */
package app.usage;

import com.tm.monitoring.CDRData;
import com.tm.monitoring.RoMonitor;
import com.tm.monitoring.MonitorManager;
import com.tm.util.MonitoringDatabase;

import app.call.monitor.CallTracker;
import app.store.AppPrefs;
import netinfo.StorageInfo;

public final class UsageMonitor {
   private final MonitoringDatabase monitor;
   long lastRefreshTime = StorageInfo.getCurrentTimeMillis();
   RecordCollector collector;
   private long lastCollectTime = AppPrefs.getLastCallTs(StorageInfo.getCurrentTimeMillis());

   public UsageMonitor(MonitoringDatabase monitoringDatabase) {
      this.monitor = monitoringDatabase;
      this.collector = new RecordCollector();
      this.refreshIfDue(true);
   }

   private void refreshIfDue(boolean force) {
      if(StorageInfo.getCurrentTimeMillis() > this.lastRefreshTime + 24*3600*1000L || force) {
         monitor.deleteOldCdrStatistics(60);
         this.lastRefreshTime = StorageInfo.getCurrentTimeMillis();
      }

   }

   private int countTypeTwo(CDRData[] recs) {
      int count = 0;
      CDRData[] items = recs;
      int res = recs.length;

      for(int i = 0; i < res; ++i) {
         CDRData rec = items[i];
         if(rec.type == 2) {
            ++count;
         }
      }
      return count;
   }

   private void flushRecords() {
      MonitorManager tmMonitor = RoMonitor.getTmMonitor();
      if(tmMonitor != null) {
         tmMonitor.runPeriodicTasks();
      }

   }

   public CDRData[] getRecords() {
      return this.monitor.loadCdrStatistics();
   }

   public int collect(CallTracker[] recs) {
      // Returns -1 only when collector is null; otherwise the count of collected records of type
      // 2, which is 0 when nothing was collected.
      if(this.collector == null) {
         return -1;
      } else {
         long now = StorageInfo.getCurrentTimeMillis();
         CDRData[] tmp = this.collector.collect(recs, this.lastCollectTime, now);
         if(tmp.length > 0) {
            this.monitor.saveCdrStatistics(tmp);
            this.flushRecords();
         }

         int res = this.countTypeTwo(tmp);
         // The window start advances and is persisted even when nothing was collected, so the
         // legacy path does not count earlier trackers twice.
         this.lastCollectTime = now;
         AppPrefs.setLastCallTs(now);
         this.refreshIfDue(false);
         return res;
      }
   }
}
