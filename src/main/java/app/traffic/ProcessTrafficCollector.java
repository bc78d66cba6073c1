/*
 * Keeps a list of running processes that have traffic counters and turns it into per-uid snapshots
 * of cumulative received and sent bytes. refresh() rebuilds the list and collectStats() reads
 * counters for it at one timestamp. Both hold the object's lock, so a snapshot never sees a
 * half-built list. Snapshots are maps keyed by uid, with a few fixed system uids added and, below
 * SDK 24, a cellular total.
 */
package app.traffic;

import app.compat.ServiceRegistry;
import app.monitor.InterfaceTracker;

import com.tm.monitoring.RoMonitor;
import com.tm.monitoring.TrafficBytesCache;
import com.tm.util.AppProcessInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import netinfo.StorageInfo;

public class ProcessTrafficCollector {

  private List<AppProcessInfo> processes = new ArrayList<AppProcessInfo>();
  private InterfaceTracker statsReader = new InterfaceTracker();

  /**
   * Negative entries are stored under their signed value but looked up by absolute value in
   * collectStats, so -5 reads counters for uid 5 and is stored under key -5.
   */
  private int[] systemUids() {
    //1013 - media
    //1019 - drm
    return new int[]{1013, 1019, -5};
  }

  private boolean isOldAndroid() {
    return ServiceRegistry.getSdkVersion() < 24;
  }

  public synchronized void refresh() {
    processes.clear();
    List<AppProcessInfo> runningProcesses = StorageInfo.getRunningProcesses();
    if (runningProcesses == null) {
      return;
    }
    long timestamp = StorageInfo.getCurrentTimeMillis();
    for (AppProcessInfo info : runningProcesses) {
      int key = info.uid;
      long rx = TrafficBytesCache.getRxBytesAt(key, timestamp);
      long tx = TrafficBytesCache.getTxBytesAt(key, timestamp);

      // A process is kept when at least one counter is non-negative; for example, rx -1 with tx 0
      // still counts.
      if (rx < 0 && tx < 0) {
        continue;
      }

      processes.add(info);
    }
  }

  HashMap collectStats() {
    HashMap stats = new HashMap();
    long timestampDown = StorageInfo.getCurrentTimeMillis();

    try {
      synchronized (this) {
        if (processes != null) {
          for (AppProcessInfo info : processes) {
            Long rx = TrafficBytesCache.getRxBytesAt(info.uid, timestampDown);
            Long tx = TrafficBytesCache.getTxBytesAt(info.uid, timestampDown);

            if (rx > 0 || tx > 0) {
              stats.put(info.uid,
                  new ProcessTrafficStats(timestampDown, info.uid, info.importance, rx, tx));
            }
          }
        }
      }
    } catch (Exception e) {
      RoMonitor.logException(e);
    }

    // System uids are added after the process loop with importance -1. They never overwrite an
    // entry that a running process already put under the same key.
    for (int uid : systemUids()) {
      Long rx = TrafficBytesCache.getRxBytesAt(Math.abs(uid), timestampDown);
      Long tx = TrafficBytesCache.getTxBytesAt(Math.abs(uid), timestampDown);
      if (rx > 0 || tx > 0) {
        ProcessTrafficStats sysInfo =
            new ProcessTrafficStats(timestampDown, uid, -1, rx, tx);
        if (!stats.containsKey(uid)) {
          stats.put(uid, sysInfo);
        }
      }
    }

    // Below SDK 24, if no counter filled the cellular key -5, it is taken from the interface
    // tracker's freshly refreshed totals, even when those totals are zero.
    if (isOldAndroid()) {
      final int cellularUid = -5;

      if (!stats.containsKey(cellularUid)) {
        statsReader.refresh();

        ProcessTrafficStats cellInfo = new ProcessTrafficStats(timestampDown, cellularUid, -1,
                statsReader.getRxBytes(), statsReader.getTxBytes());
        stats.put(cellularUid, cellInfo);
      }
    }

    return stats;
  }
}
