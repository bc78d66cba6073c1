/*
 * Tracks per-app, total and tethering byte counts by polling device traffic counters and turning
 * the difference from the previous reading into timed records kept per uid in uidRecords. Each
 * poll runs through updateTraffic, which reads a Snapshot and books mobile or WiFi deltas to the
 * "Total Traffic" record. It then updates per-uid records through updateUids and, on SDK versions
 * below 24, the tethering records. distributeTraffic later splits unassigned total intervals among
 * the app records, and mergeHourlyRecords folds together records from the same hour. Deltas and
 * counter baselines are persisted under "bck." preference keys so that setStats can rebuild state;
 * start, stop, load, appendStatus and setStats all hold the shared ReentrantLock.
 */
package traffic;

import android.content.Intent;
import android.net.TrafficStats;
import android.os.Build;
import android.util.SparseArray;

import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.RoMonitor;
import com.tm.monitoring.TrafficBytesCache;
import com.tm.util.Controller;
import com.tm.util.MonitoringDatabase;
import com.tm.util.TrafficTypeNames;
import app.compat.ServiceRegistry;
import config.RemoteConfig;
import app.monitor.TrafficCounters;
import app.device.NetworkTrafficReader;
import app.monitor.events.PackageListener;
import app.monitor.InterfaceTracker;
import netinfo.NetworkUtils;
import netinfo.StorageInfo;
import platform.api.PackageStateAccess;
import app.store.AppPrefs;
import app.store.PrefsEditor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registers itself as a package listener in the constructor; unregisterListener detaches it.
 */
public class TrafficTracker implements Controller, PackageListener, TrafficSource {

  /**
   * Reset copy of the records taken by isEnabled; setCallback passes it to the database and reset
   * clears it.
   */
  private Hashtable savedRecords = new Hashtable();
  /**
   * Reentrant, so refreshUid can call stop() while already holding it.
   */
  private final ReentrantLock lock = new ReentrantLock();
  /**
   * Parallel lists built by stop(): entry i of packageNames names the series at entry i of
   * visibleSeries.
   */
  private List visibleSeries;
  private List packageNames;
  private Date bootTime;
  /**
   * Month index passed to getMonthlyTotals and to each record's appendTo.
   */
  private int selectedIndex = 1;
  private Granularity granularity = Granularity.values()[0];
  /**
   * Set only for four listed model prefixes; those models read counters through procNetCounter
   * instead of TrafficStats.
   */
  private boolean isSamsungDevice = false;
  private app.device.TrafficCounters procNetCounter = null;
  private Snapshot currentSnapshot = null;
  /**
   * Baselines from the previous counter reading; -1 means there is no baseline, so the next poll
   * books a zero delta and only adopts the current reading.
   */
  private long lastTotalRx = -1;
  private long lastMobileRx = -1;
  private long lastTotalTx = -1;
  private long lastMobileTx = -1;
  /**
   * Bytes booked to the total record since the last snapshot, split by network; saved by
   * saveAppSnapshots and isEnabled and restored by restoreTotals.
   */
  private long deltaMobileRx = 0;
  private long deltaMobileTx = 0;
  private long deltaWifiRx = 0;
  private long deltaWifiTx = 0;
  /**
   * Elapsed-realtime millis of the last saveAppSnapshots call from updateTraffic.
   */
  private long lastSaveTime = 0;
  /**
   * Switches for per-app mobile, per-app WiFi, total mobile and total WiFi accounting;
   * updateTraffic returns early when all four are off.
   */
  private boolean mobileEnabled = true;
  private boolean wifiEnabled = true;
  private boolean totalMobileEnabled = true;
  private boolean totalWifiEnabled = true;
  /**
   * When true, a removed package's record is moved to a new uid by refreshUid.
   */
  private boolean uidAppsEnabled = false;
  /**
   * Size of the last uid list passed to load, reported by appendStatus as UIDsReg.
   */
  private int registeredUids;
  /**
   * Records keyed by Integer uid; initRecords seeds the fixed entries, and updateUids and the
   * restore methods add per-app ones.
   */
  private final Hashtable uidRecords;
  /**
   * Passed to every record update; replaced through setEnabled.
   */
  private boolean roamingFlag;
  /**
   * Per-app counters with nonzero traffic from the latest updateUids pass, keyed by uid;
   * serialised by saveAppSnapshots.
   */
  private final SparseArray appSnapshots;
  private InterfaceTracker tetherCounter;

  /**
   * uidRecords must exist before initRecords runs, and the config switches are read before any
   * poll.
   */
  public TrafficTracker() {
    String str = Build.MODEL;
    if (str != null && (str.startsWith("GT-S5570") || str.startsWith("GT-S5660") || str.startsWith("GT-S5670") || str.startsWith("GT-S5830"))) {
      isSamsungDevice = true;
      procNetCounter = new app.device.TrafficCounters();
    } else {
      isSamsungDevice = false;
    }
    currentSnapshot = new Snapshot();
    uidRecords = new Hashtable(30);
    RemoteConfig config = RoMonitor.getPermissions();
    if (config != null) {
      mobileEnabled = config.isAppsMobile();
      wifiEnabled = config.isAppsWifi();
      totalMobileEnabled = config.isTotalMobile();
      totalWifiEnabled = config.isTotalWifi();
      uidAppsEnabled = config.isAppsCleanup();
    }
    initRecords();
    // Roaming state is read once here; afterwards only setEnabled changes it.
    roamingFlag = RoMonitor.getInstance().getCache().isRoaming(ServiceRegistry.getSignalProvider());
    appSnapshots = new SparseArray(10);
    tetherCounter = new InterfaceTracker();
    registerListener();
  }

  /**
   * One reading of the four device counters; the single instance is reused for every poll.
   */
  private static class Snapshot {
    long totalRx;
    long totalTx;
    long mobileRx;
    long mobileTx;

    Snapshot() {
      reset();
    }

    void reset() {
      totalRx = 0;
      totalTx = 0;
      mobileRx = 0;
      mobileTx = 0;
    }
  }

  private enum Granularity {
    Month, Day
  }

  /**
   * Writes the four delta totals and one entry per app as "uid|wifiRx|wifiTx|mobileRx|mobileTx#".
   * For example, uid 10050 with 10 and 20 WiFi bytes gives "10050|10|20|0|0#"; restoreAppSnapshots
   * parses this format.
   */
  private void saveAppSnapshots() {
    try {
      PrefsEditor pr = new PrefsEditor();
      pr.putLong("bck.dmr", deltaMobileRx);
      pr.putLong("bck.dmt", deltaMobileTx);
      pr.putLong("bck.dwr", deltaWifiRx);
      pr.putLong("bck.dwt", deltaWifiTx);
      if (appSnapshots != null) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < appSnapshots.size(); i++) {
          int key = appSnapshots.keyAt(i);
          TrafficCounters tk = (TrafficCounters) appSnapshots.valueAt(i);
          sb.append(key);
          sb.append("|");
          sb.append(tk.wifiRx);
          sb.append("|");
          sb.append(tk.wifiTx);
          sb.append("|");
          sb.append(tk.mobileRx);
          sb.append("|");
          sb.append(tk.mobileTx);
          sb.append("#");
        }
        pr.putString("bck.dapps", sb.toString());
      }
      pr.apply();
    } catch (Exception e) {
      RoMonitor.logException(e);
    }
  }

  /**
   * Runs one poll. f is passed into each record update, and the total record's update returns the
   * value used for the rest of the pass. A null uid list with f 0 does nothing.
   */
  private void updateTraffic(List<Integer> uids, long time, boolean mobile, int f) {
    if (!mobileEnabled && !wifiEnabled && !totalMobileEnabled && !totalWifiEnabled) {
      return;
    }
    if (uids == null && f == 0) {
      return;
    }
    try {

      readTrafficCounters(currentSnapshot);
      long d1 = -1;
      long d2 = -1;
      // Example: lastTotalRx 1000 and a current totalRx of 1500 give d1 500.
      if (lastTotalRx >= 0 && lastTotalTx >= 0) {
        d1 = currentSnapshot.totalRx - lastTotalRx;
        d2 = currentSnapshot.totalTx - lastTotalTx;
      }
      long mr = -1;
      long mt = -1;
      // Mobile deltas need a positive baseline, while total deltas also accept a baseline of 0.
      if (lastMobileRx > 0 && lastMobileTx > 0) {
        mr = currentSnapshot.mobileRx - lastMobileRx;
        mt = currentSnapshot.mobileTx - lastMobileTx;
      }
      // A mobile delta more than 10% above the total delta counts as implausible. With d1 500 and
      // mr 600 (above 550), both mobile deltas become -1 and their baseline is taken again below.
      if (mr > d1 * 1.1 || mt > d2 * 1.1) {
        mr = -1;
        mt = -1;
      }
      // A missing or negative delta, such as after a counter reset, re-seeds the baseline and
      // books zero for this pass.
      if (d1 < 0 || d2 < 0) {
        lastTotalRx = currentSnapshot.totalRx;
        lastTotalTx = currentSnapshot.totalTx;
        d1 = 0;
        d2 = 0;
      }
      if (mr < 0 || mt < 0) {
        lastMobileRx = currentSnapshot.mobileRx;
        lastMobileTx = currentSnapshot.mobileTx;
        mr = 0;
        mt = 0;
      }
      if (totalMobileEnabled || totalWifiEnabled) {
        UidTraffic total = (UidTraffic) uidRecords.get(1);
        if (total != null) {
          TrafficRecord rc = total.getLastRecord();
          // The last total record's mobile flag chooses between mobile deltas and total deltas;
          // the current network is used only when that record has no entries.
          boolean onMobile = rc != null ? rc.mobile : mobile;
          if (onMobile && totalMobileEnabled) {
            f = total.update(time, mobile, mr, mt, roamingFlag, f, "total traffic");
            // The mobile baseline advances only on the mobile branch, while the total baseline
            // advances on either branch.
            lastMobileRx = currentSnapshot.mobileRx;
            lastMobileTx = currentSnapshot.mobileTx;
            deltaMobileRx += mr;
            deltaMobileTx += mt;
          } else if (!onMobile && totalWifiEnabled) {
            f = total.update(time, mobile, d1, d2, roamingFlag, f, "total traffic");
            deltaWifiRx += d1;
            deltaWifiTx += d2;
          }
          lastTotalRx = currentSnapshot.totalRx;
          lastTotalTx = currentSnapshot.totalTx;
        }
      }
      List updateList;
      if (uids == null) {
        updateList = new ArrayList(uidRecords.size());
      } else {
        updateList = uids;
      }
      // With f nonzero, every known uid joins the list so that all records get an entry. When uids
      // is supplied, the additions go into that same list.
      if (f != 0) {
        for (Enumeration en = uidRecords.keys(); en.hasMoreElements();) {
          Integer uidInt = (Integer) en.nextElement();
          if (!updateList.contains(uidInt)) {
            updateList.add(uidInt);
          }
        }
      }
      updateUids(time, mobile, f, updateList);
      // Tethering is read only when getSdkVersion() is below 24. All four tethering records are
      // updated on every such pass. The records that are not the current type get zero bytes, so
      // each one still gets an entry for this time.
      if (ServiceRegistry.getSdkVersion() < 24) {
        tetherCounter.refresh();
        if (tetherCounter.getCurrentType() == 1) {
          updateTetheringRecord(5, tetherCounter.getRxBytes(), tetherCounter.getTxBytes(), time, true, f);
        } else {
          updateTetheringRecord(5, 0, 0, time, true, f);
        }
        if (tetherCounter.getCurrentType() == 2) {
          updateTetheringRecord(7, tetherCounter.getRxBytes(), tetherCounter.getTxBytes(), time, mobile, f);
        } else {
          updateTetheringRecord(7, 0, 0, time, mobile, f);
        }
        if (tetherCounter.getCurrentType() == 3) {
          updateTetheringRecord(10, tetherCounter.getRxBytes(), tetherCounter.getTxBytes(), time, mobile, f);
        } else {
          updateTetheringRecord(10, 0, 0, time, mobile, f);
        }
        if (tetherCounter.getCurrentType() == 4) {
          updateTetheringRecord(11, tetherCounter.getRxBytes(), tetherCounter.getTxBytes(), time, mobile, f);
        } else {
          updateTetheringRecord(11, 0, 0, time, mobile, f);
        }
      }
      notifyDataChanged();
      long ct = StorageInfo.getElapsedRealtime();
      // Limits saving to at most once per 60000 ms of elapsed time.
      if (Math.abs(ct - lastSaveTime) > 60000) {
        lastSaveTime = ct;
        saveAppSnapshots();
      }
    } catch (Exception e) {
      RoMonitor.logException(e);
    }
  }

  private void readTrafficCounters(Snapshot co) {
    // Reset first, so on the listed models with an SDK version of 29 or more all four counters stay
    // 0.
    co.reset();
    // Models that are not listed read TrafficStats directly.
    if (!isSamsungDevice) {
      co.totalRx = TrafficStats.getTotalRxBytes();
      co.mobileRx = TrafficStats.getMobileRxBytes();
      co.totalTx = TrafficStats.getTotalTxBytes();
      co.mobileTx = TrafficStats.getMobileTxBytes();
    } else if (ServiceRegistry.getSdkVersion() < 29) {
      NetworkTrafficReader.readNetworkCounters(procNetCounter);
      co.totalRx = procNetCounter.getTotalRx();
      co.mobileRx = procNetCounter.getMobileRx();
      co.totalTx = procNetCounter.getTotalTx();
      co.mobileTx = procNetCounter.getMobileTx();
    }
  }

  private void updateUids(long time, boolean mobile, int f, List<Integer> uids) {
    // Returns at once unless the current network's per-app switch is on: mobile needs
    // mobileEnabled, and WiFi needs wifiEnabled.
    if ((!mobileEnabled || !mobile) && (!wifiEnabled || mobile)) {
      return;
    }
    try {
      // Cleared first, so it ends up holding only this pass's apps.
      appSnapshots.clear();
      long ct = StorageInfo.getCurrentTimeMillis();
      for (Integer uidInt : uids) {
        int uid = uidInt.intValue();
        // Bytes come from TrafficBytesCache at the current wall-clock time; a uid with no bytes in
        // either direction gets no record.
        long rx = TrafficBytesCache.getRxBytesAt(uid, ct);
        long tx = TrafficBytesCache.getTxBytesAt(uid, ct);
        if (rx > 0 || tx > 0) {
          UidTraffic ut;
          try {
            ut = (UidTraffic) uidRecords.get(uidInt);
          } catch (Exception e) {
            RoMonitor.logException(e);
            continue;
          }
          if (ut == null) {
            try {
              // The new record is initialised and updated before insertion, so a failure leaves
              // uidRecords unchanged.
              ut = new UidTraffic(uid);
              ut.initialize();
              ut.update(time, mobile, rx, tx, roamingFlag, f, null);
              uidRecords.put(uidInt, ut);
            } catch (Exception e) {
              RoMonitor.logException(e);
              continue;
            }
          } else {
            ut.update(time, mobile, rx, tx, roamingFlag, f, null);
          }
          // Only uids above 12 are kept, and only when at least one counter is positive.
          if (uid > 12) {
            TrafficCounters tk = ut.getCounters();
            if (tk.wifiRx > 0 || tk.wifiTx > 0 || tk.mobileRx > 0 || tk.mobileTx > 0) {
              appSnapshots.put((int) uid, tk);
            }
          }
        }
      }
    } catch (Exception e) {
      RoMonitor.logException(e);
    }
  }

  /**
   * Does nothing when the uid has no record.
   */
  private void updateTetheringRecord(int uid, long rx, long tx, long time, boolean mobile, int f) {
    UidTraffic ut = (UidTraffic) uidRecords.get(uid);
    if (ut != null) {
      ut.update(time, mobile, rx, tx, roamingFlag, f, "tethering traffic");
    }
  }

  /**
   * Pass over every known uid; f must be nonzero, or updateTraffic returns at once for the null
   * list.
   */
  private void updateAll(long time, boolean mobile, int f) {
    updateTraffic(null, time, mobile, f);
  }

  /**
   * Calls stopPeriodicTasks on the monitor manager after each data change, when a manager is
   * available.
   */
  private void notifyDataChanged() {
    MonitorManager monitor = RoMonitor.getMonitorManager();
    if (monitor != null) {
      monitor.stopPeriodicTasks();
    }
  }

  public void setMobileEnabled(boolean enabled) {
    this.mobileEnabled = enabled;
  }

  public void setWifiEnabled(boolean enabled) {
    this.wifiEnabled = enabled;
  }

  public void setTotalMobileEnabled(boolean enabled) {
    this.totalMobileEnabled = enabled;
  }

  public void setTotalWifiEnabled(boolean enabled) {
    this.totalWifiEnabled = enabled;
  }

  /**
   * Under the lock, first drops unknown uids and distributes total traffic. It then clones each
   * record and resets the original, so the copy holds what accumulated since the previous copy.
   */
  private Hashtable copyRecords() {
    Hashtable copy = new Hashtable(uidRecords.size());
    lock.lock();
    try {
      removeUnknownUids();
      distributeTraffic();
      for (Enumeration en = uidRecords.keys(); en.hasMoreElements();) {
        Integer uidInt = (Integer) en.nextElement();
        UidTraffic ut = (UidTraffic) uidRecords.get(uidInt);
        UidTraffic clone = new UidTraffic(ut);
        copy.put(uidInt, clone);
        ut.reset();
      }
    } catch (Exception e) {
    } finally {
      lock.unlock();
    }
    return copy;
  }

  public void unregisterListener() {
    RoMonitor.getInstance().getActivityMonitor().removePackageListener(this);
  }

  public Map getRecords() {
    // The HashMap copy is shallow, so the UidTraffic objects are shared with uidRecords.
    return new HashMap(uidRecords);
  }

  @Override
  public TrafficCounters getUsage(Calendar date) {
    // Relies on the total record under uid 1, which initRecords always creates.
    return ((UidTraffic) uidRecords.get(1)).getUsage(date);
  }

  @Override
  public void setEnabled(boolean inRoaming) {
    this.roamingFlag = inRoaming;
  }

  @Override
  public void start() {
    // Clears the deltas and marks the stored baselines -1 so restoreTotals ignores them, then
    // reseeds the record table.
    lock.lock();
    try {
      deltaWifiRx = 0;
      deltaWifiTx = 0;
      deltaMobileRx = 0;
      deltaMobileTx = 0;
      // Only the mobile baselines are reset here; the total baselines keep their values.
      lastMobileRx = -1;
      lastMobileTx = -1;
      try {
        PrefsEditor pr = new PrefsEditor();
        pr.putLong("bck.mr", -1);
        pr.putLong("bck.mt", -1);
        pr.putLong("bck.tr", -1);
        pr.putLong("bck.tt", -1);
        pr.putLong("bck.dmr", 0);
        pr.putLong("bck.dmt", 0);
        pr.putLong("bck.dwr", 0);
        pr.putLong("bck.dwt", 0);
        pr.apply();
      } catch (Exception e) {
        RoMonitor.logException(e);
      }
      initRecords();
      notifyDataChanged();
    } finally {
      lock.unlock();
    }
  }

  @Override
  public boolean isEnabled() {
    // Takes a reset copy for setCallback, zeroes the deltas and persists the current baselines.
    // Baselines of 0 or below are not written, so earlier stored values remain. Returns true every
    // time.
    savedRecords = copyRecords();
    deltaWifiRx = 0;
    deltaWifiTx = 0;
    deltaMobileRx = 0;
    deltaMobileTx = 0;
    try {
      PrefsEditor pr = new PrefsEditor();
      if (lastMobileRx > 0) {
        pr.putLong("bck.mr", lastMobileRx);
      }
      if (lastMobileTx > 0) {
        pr.putLong("bck.mt", lastMobileTx);
      }
      if (lastTotalRx > 0) {
        pr.putLong("bck.tr", lastTotalRx);
      }
      if (lastTotalTx > 0) {
        pr.putLong("bck.tt", lastTotalTx);
      }
      pr.putLong("bck.dmr", deltaMobileRx);
      pr.putLong("bck.dmt", deltaMobileTx);
      pr.putLong("bck.dwr", deltaWifiRx);
      pr.putLong("bck.dwt", deltaWifiTx);
      pr.apply();
    } catch (Exception e) {
      RoMonitor.logException(e);
    }
    return true;
  }

  @Override
  public void stop() {
    // Rebuilds visibleSeries and packageNames for the current granularity, skipping hidden records
    // and records without data. Uids of 12 and above are summed into allApps, while the total and
    // tethering series are kept aside.
    lock.lock();
    try {
      UsageTotals totals;
      distributeTraffic();
      long trafficTime = StorageInfo.getElapsedRealtime();
      UsageTotals allApps = new UsageTotals(3, true, false);
      removeUnknownUids();
      int size = uidRecords.size();
      visibleSeries = new ArrayList(size);
      packageNames = new ArrayList(size);
      UsageTotals app = null;
      UsageTotals hotspot = null;
      UsageTotals usb = null;
      UsageTotals unknownTether = null;
      UsageTotals bt = null;
      for (Enumeration e = uidRecords.keys(); e.hasMoreElements();) {
        Integer uidInt = (Integer) e.nextElement();
        UidTraffic record = (UidTraffic) uidRecords.get(uidInt);
        if (record.hidden || !record.hasData()) {
          continue;
        }
        switch (granularity) {
          case Day:
            totals = record.getDailyTotals();
            break;
          case Month:
          default:
            totals = record.getMonthlyTotals(selectedIndex);
        }
        if (record.getUid() >= 12) {
          allApps.addTotals(totals);
        } else if (record.getUid() == 1) {
          app = totals;
        } else if (record.getUid() == 5) {
          hotspot = totals;
        } else if (record.getUid() == 7) {
          usb = totals;
        } else if (record.getUid() == 10) {
          bt = totals;
        } else if (record.getUid() == 11) {
          unknownTether = totals;
        }
        visibleSeries.add(totals);
        String name = ServiceRegistry.getRoamingProvider().getPackageNameForUid(totals.getUid());
        // A missing package name becomes a fixed label, so both lists keep the same length.
        if (name == null) {
          name = "Package name unknown";
        }
        packageNames.add(name);
      }
      // Adds a series under uid 6: the total minus all apps and the four tethering series, with
      // negatives clamped. For example, a total of 1000, apps of 700 and a hotspot of 100 give
      // 200.
      if (app != null) {
        // total traffic minus all apps and tethering
        UsageTotals traffic = new UsageTotals(6, false, false);
        traffic.copyFrom(app);
        traffic.subtract(allApps);
        if (hotspot != null) {
          traffic.subtract(hotspot);
        }
        if (usb != null) {
          traffic.subtract(usb);
        }
        if (unknownTether != null) {
          traffic.subtract(unknownTether);
        }
        if (bt != null) {
          traffic.subtract(bt);
        }
        traffic.clampNegatives();
        visibleSeries.add(traffic);
        String name = ServiceRegistry.getRoamingProvider().getPackageNameForUid(6);
        packageNames.add(name);
      }
    } catch (Exception e) {
      RoMonitor.logException(e);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void load(List uids, long timestamp, boolean enabled) {
    // Records the size of the supplied uid list, then runs a pass with f 0, so a null list books
    // nothing.
    lock.lock();
    try {
      if (uids != null) {
        registeredUids = uids.size();
      }
      updateTraffic(uids, timestamp, enabled, 0);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void appendStatus(StringBuilder out) {
    // Runs removal and distribution first, then writes "AppData{v{3}UIDs{n}UIDsVis{m}UIDsReg{k}"
    // followed by each record's text. After that come "dl{ms}" with the time taken and "tif{...}"
    // with the known interfaces, then a closing brace. Nothing is written when no record produced
    // text.
    lock.lock();
    try {
      long trafficTime = StorageInfo.getElapsedRealtime();
      removeUnknownUids();
      distributeTraffic();
      PackageStateAccess pm = ServiceRegistry.getRoamingProvider();
      StringBuilder paramsBuilder = new StringBuilder();
      for (UidTraffic record : (Collection<UidTraffic>) uidRecords.values()) {
        record.appendTo(paramsBuilder, selectedIndex, pm);
      }
      if (paramsBuilder.length() > 0) {
        out.append("AppData{");
        out.append("v{");
        out.append(3);
        out.append("}");
        if (uidRecords != null) {
          out.append("UIDs{");
          out.append(uidRecords.size());
          out.append("}");
        }
        if (visibleSeries != null) {
          out.append("UIDsVis{");
          out.append(visibleSeries.size());
          out.append("}");
        }
        out.append("UIDsReg{");
        out.append(registeredUids);
        out.append("}");
        out.append(paramsBuilder.toString());
        out.append("dl{");
        out.append(StorageInfo.getElapsedRealtime() - trafficTime);
        out.append("}");
        if (tetherCounter != null) {
          out.append("tif{");
          out.append(tetherCounter.joinKnownInterfaces());
          out.append("}");
        }
        out.append("}");
      }
    } catch (Exception e) {
      RoMonitor.logException(e);
      // On failure, appends the exception message in an "exception{...}" block.
      out.append("}exception{");
      out.append(e.getMessage());
      out.append("}");
    } finally {
      lock.unlock();
    }
  }

  private void removeUnknownUids() {
    // Removes uids above 12 that are not known traffic types, have no package name and are below
    // 100000. Records remapped by refreshUid are 100000 or more, so they stay. Does nothing
    // without a package provider.
    PackageStateAccess pm = ServiceRegistry.getRoamingProvider();
    if (pm == null) {
      return;
    }
    Enumeration en = uidRecords.keys();
    while (en.hasMoreElements()) {
      Integer uidInt = (Integer) en.nextElement();
      int uid = uidInt.intValue();
      if (uid > 12 && !TrafficTypeNames.isKnownTraffic(uid)) {
        String packageName = pm.getPackageNameForUid(uidInt);
        if (packageName == null && uid < 100000) {
          uidRecords.remove(uidInt);
        }
      }
    }
  }

  @Override
  public void setStats(MonitoringDatabase database) {
    // Rebuild order: seed the fixed records, then load each trace (indices start at 1), which
    // replaces a seeded record with the same uid. After that it restores the totals from saved
    // counters, restores per-app snapshots and runs a full pass with f 16.
    long ct = StorageInfo.getCurrentTimeMillis();
    // bootTime becomes the start time of the records that restoreTotals creates.
    bootTime = StorageInfo.getCurrentDate();
    lock.lock();
    try {
      initRecords();
      int traceCount = database.getTraceCount();
      for (int i = 0; i < traceCount; i++) {
        UidTraffic ut = new UidTraffic();
        int uid = ut.load(database, i + 1);
        uidRecords.put(uid, ut);
      }
      restoreTotals(ct);
      restoreAppSnapshots(ct);
      updateAll(StorageInfo.getCurrentTimeMillis(), NetworkUtils.isCellularNetwork(false), 16);
      notifyDataChanged();
    } catch (Exception e) {
      RoMonitor.logException(e);
    } finally {
      lock.unlock();
    }
  }

  /**
   * Moves the first record with this uid to a random uid in [100000, 200000); a random value of
   * 0.25, for example, gives 125000. It marks the record remapped, informs the configuration and
   * rebuilds the series through stop().
   */
  private void refreshUid(int uid) {
    try {
      lock.lock();
      if (!uidAppsEnabled) {
        return;
      }
      int replacement = 100000 + (int) (Math.random() * 100000);
      for (Iterator iter = uidRecords.values().iterator(); iter.hasNext();) {
        UidTraffic s = (UidTraffic) iter.next();
        if (s.getUid() == uid) {
          s.setUid(replacement);
          s.remapped = true;
          RoMonitor.getConfiguration().updateTraceUid(uid, replacement);
          stop();
          break;
        }
      }
    } catch (Exception e) {
      RoMonitor.logException(e);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void onPackageAdded(Intent intent) {
  }

  @Override
  public void onPackageRemoved(Intent intent) {
    try {
      if (uidAppsEnabled && intent.hasExtra("android.intent.extra.UID")) {
        int uid = intent.getIntExtra("android.intent.extra.UID", -1);
        // Only uids of 10000 and above are remapped, which also excludes the -1 default.
        if (uid >= 10000) {
          refreshUid(uid);
        }
      }
    } catch (Exception e) {
      RoMonitor.logException(e);
    }
  }

  @Override
  public void reset() {
    savedRecords.clear();
  }

  /**
   * Clears the table and seeds seven fixed, visible records; uid 1 is the total that
   * updateTraffic, stop and getUsage depend on.
   */
  private void initRecords() {
    uidRecords.clear();
    UidTraffic ut = new UidTraffic(1, "Total Traffic");
    ut.hidden = false;
    uidRecords.put(ut.getUid(), ut);
    ut = new UidTraffic(5, "Tethering Traffic (WiFi Hotspot)");
    ut.hidden = false;
    uidRecords.put(ut.getUid(), ut);
    ut = new UidTraffic(7, "Tethering Traffic (USB)");
    ut.hidden = false;
    uidRecords.put(ut.getUid(), ut);
    ut = new UidTraffic(10, "Tethering Traffic (BlueTooth)");
    ut.hidden = false;
    uidRecords.put(ut.getUid(), ut);
    ut = new UidTraffic(11, "Tethering Traffic (Unknown)");
    ut.hidden = false;
    uidRecords.put(ut.getUid(), ut);
    ut = new UidTraffic(1013, "Android Media Server");
    ut.hidden = false;
    uidRecords.put(ut.getUid(), ut);
    ut = new UidTraffic(1019, "Android DRM Server");
    ut.hidden = false;
    uidRecords.put(ut.getUid(), ut);
  }

  private void restoreAppSnapshots(long time) {
    // Reads the format written by saveAppSnapshots. Values are parsed as long, so an entry that
    // does not parse throws NumberFormatException and only that entry is skipped.
    String app = AppPrefs.getStringOr("bck.dapps", "");
    String[] sp = app.split("#");
    if (sp == null || sp.length <= 0) {
      return;
    }
    for (String p : sp) {
      if (p != null && p.length() > 0) {
        String[] pieces = p.split("\\|");
        if (pieces != null && pieces.length == 5) {
          try {
            Integer uidInt = Integer.valueOf(pieces[0]);
            int uid = uidInt.intValue();
            long dwr = Long.valueOf(pieces[1]).longValue();
            long dwt = Long.valueOf(pieces[2]).longValue();
            long dmr = Long.valueOf(pieces[3]).longValue();
            long dmt = Long.valueOf(pieces[4]).longValue();
            UidTraffic st = (UidTraffic) uidRecords.get(uidInt);
            if (st == null) {
              st = new UidTraffic(uid);
              st.initialize();
              uidRecords.put(uidInt, st);
            }
            // WiFi bytes take precedence, so an entry with both WiFi and mobile bytes restores
            // only WiFi. Each restored record spans one millisecond ending at time.
            if (dwr > 0 || dwt > 0) {
              TrafficRecord rc = new TrafficRecord(time - 1, time, dwr, dwr, dwt, dwt, 3, 1, 1, true);
              rc.connected = true;
              rc.valid = true;
              rc.initialized = false;
              st.addRecord(rc);
            } else if (dmr > 0 || dmt > 0) {
              TrafficRecord rc = new TrafficRecord(time - 1, time, dmr, dmr, dmt, dmt, 1, 1, 1, true);
              rc.connected = true;
              rc.valid = true;
              rc.initialized = false;
              st.addRecord(rc);
            }
          } catch (NumberFormatException e) {
            continue;
          }
        }
      }
    }
  }

  /**
   * Rebuilds the total record's entries since boot from saved state. WiFi comes from the saved
   * deltas; mobile comes from the difference between the current counters and the saved baselines.
   */
  private void restoreTotals(long time) {
    TrafficRecord total = null;
    TrafficRecord mobile = null;
    long mr = 0, mt = 0, tr = 0, tt = 0;
    try {
      UidTraffic st = (UidTraffic) uidRecords.get(1);
      if (st != null) {
        deltaMobileRx = AppPrefs.getLong2("bck.dmr", 0);
        deltaMobileTx = AppPrefs.getLong2("bck.dmt", 0);
        deltaWifiRx = AppPrefs.getLong2("bck.dwr", 0);
        deltaWifiTx = AppPrefs.getLong2("bck.dwt", 0);
        mr = AppPrefs.getLong2("bck.mr", -1);
        mt = AppPrefs.getLong2("bck.mt", -1);
        tr = AppPrefs.getLong2("bck.tr", -1);
        tt = AppPrefs.getLong2("bck.tt", -1);
        if (deltaWifiRx < 0) {
          deltaWifiRx = 0;
        }
        if (deltaWifiTx < 0) {
          deltaWifiTx = 0;
        }
        if (deltaWifiRx > 0 || deltaWifiTx > 0) {
          total = new TrafficRecord(bootTime.getTime(), 0, 0, false, false);
          total.rxBytes = deltaWifiRx;
          total.txBytes = deltaWifiTx;
          total.setConnected(true);
        }
        readTrafficCounters(currentSnapshot);

        long d1 = 0, d2 = 0;
        // Example: a saved mr of 5000 and a current mobileRx of 8000 give d1 3000.
        if (mr >= 0 && mt >= 0) {
          d1 = currentSnapshot.mobileRx - mr;
          d2 = currentSnapshot.mobileTx - mt;
        }
        long rr = 0, rt = 0;
        if (tr >= 0 && tt >= 0) {
          rr = currentSnapshot.totalRx - tr;
          rt = currentSnapshot.totalTx - tt;
        }
        // Falls back to the saved mobile deltas when the counter difference is smaller than them,
        // as after a counter reset, or more than 10% above the total difference.
        if (d1 + d2 < deltaMobileRx + deltaMobileTx || (d1 > rr * 1.1) || (d2 > rt * 1.1)) {
          d1 = deltaMobileRx;
          d2 = deltaMobileTx;
        }
        if (d1 < 0) {
          d1 = 0;
        }
        if (d2 < 0) {
          d2 = 0;
        }
        if (d1 > 0 || d2 > 0) {
          mobile = new TrafficRecord(bootTime.getTime(), 0, 0, true, false);
          mobile.rxBytes = d1;
          mobile.txBytes = d2;
          mobile.connected = true;
        }

      }
    } catch (Exception err) {

    }
    // Records are added outside the try, so whatever was built before an exception is still
    // stored.
    UidTraffic st = (UidTraffic) uidRecords.get(1);
    if (st != null) {
      if (total != null) {
        st.addRecord(total);
      }
      if (mobile != null) {
        st.addRecord(mobile);
      }
    }
  }

  @Override
  public void setCallback(MonitoringDatabase dbInterface) {
    // Writes the copy taken by isEnabled; it stays until reset clears it.
    dbInterface.saveTraces(savedRecords);
  }

  // Splits each unassigned interval of the total traffic among the app and tethering records inside it.
  void distributeTraffic() {
    UidTraffic totalTraffic = (UidTraffic) uidRecords.get(1);

    // A full pass with f 2 runs first, so the latest traffic is recorded before splitting.
    updateAll(StorageInfo.getCurrentTimeMillis(), NetworkUtils.isCellularNetwork(false), 2);
    PriorityQueue rxQueue = new PriorityQueue(10, new RecordComparator(1));
    PriorityQueue txQueue = new PriorityQueue(10, new RecordComparator(2));
    List totalSeries = totalTraffic.getRecords();
    // The last total record is skipped; only earlier records that are not yet connected are
    // distributed.
    for (int i = 0; i < totalSeries.size() - 1; i++) {
      TrafficRecord current = (TrafficRecord) totalSeries.get(i);
      if (!current.isConnected()) {
        long rxSum = 0;
        long txSum = 0;
        for (Enumeration en = uidRecords.keys(); en.hasMoreElements();) {
          Integer key = (Integer) en.nextElement();
          // Fixed uids below 12 other than tethering are not distributed. For uid 2 only,
          // unconnected records before the interval's firstSeen are marked connected.
          if (key < 12 && key != 5 && key != 7 && key != 10 && key != 11) {
            if (key == 2) {
              for (TrafficRecord record : (List<TrafficRecord>) ((UidTraffic) uidRecords.get(key)).getRecords()) {
                if (record.isConnected()) {
                  continue;
                }
                if (record.timestamp < current.firstSeen) {
                  record.setConnected(true);
                }
              }
            }
          } else {
            for (TrafficRecord record : (List<TrafficRecord>) ((UidTraffic) uidRecords.get(key)).getRecords()) {
              if (!record.isConnected()) {
                long start = record.timestamp;
                // An app or tethering record belongs to the interval when its timestamp lies in
                // [current.timestamp, current.firstSeen).
                if (start >= current.timestamp && start < current.firstSeen) {
                  rxQueue.add(record);
                  txQueue.add(record);
                  rxSum += record.getRxBytes();
                  txSum += record.getTxBytes();
                }
              }
            }
          }
        }
        current.setConnected(true);
        long totalRx = current.getRxBytes();
        long totalTx = current.getTxBytes();
        long limitRx = totalRx / 2;
        long limitTx = totalTx / 2;
        // Records come off the queue and are counted until adding one would pass half the total;
        // each one after that is scaled by (sum - counted) / (total - counted). Rx scaling applies
        // only when the app sum exceeds the total. For example, with a total of 100 and a sum of
        // 150, a first record of 30 is counted, and a next record of 40 (reaching 70, over 50) is
        // scaled by 120/70.
        boolean rxExceedsTotal = rxSum > totalRx;
        long rxCounter = 0;
        while (rxQueue.size() > 0) {
          TrafficRecord item = (TrafficRecord) rxQueue.poll();
          if (rxExceedsTotal && rxCounter + item.getRxBytes() > limitRx) {
            item.scaleRx((double) (rxSum - rxCounter) / (totalRx - rxCounter));
          } else {
            rxCounter += item.getRxBytes();
          }
          item.setConnected(true);
        }
        long txCounter = 0;
        // Tx scaling applies whenever any app sent bytes, not only when the sum exceeds the total.
        boolean hasTx = txSum > 0;
        while (txQueue.size() > 0) {
          TrafficRecord item = (TrafficRecord) txQueue.poll();
          if (hasTx && item.getTxBytes() + txCounter > limitTx) {
            item.scaleTx((double) (txSum - txCounter) / (totalTx - txCounter));
          } else {
            txCounter += item.getTxBytes();
          }
          item.setConnected(true);
        }
        rxQueue.clear();
        txQueue.clear();
      }
    }
    mergeHourlyRecords();
  }

  /**
   * For each list with at least two entries whose last entry is not yet valid, walks backward from
   * the end. It merges connected neighbours of the same kind that are under an hour apart and
   * share the clock hour, accumulating the later record into the earlier one and removing the
   * later one.
   */
  private void mergeHourlyRecords() {
    Calendar c1 = new GregorianCalendar();
    Calendar c2 = new GregorianCalendar();
    for (Enumeration en = uidRecords.keys(); en.hasMoreElements();) {
      Integer uidInt = (Integer) en.nextElement();
      UidTraffic ut = (UidTraffic) uidRecords.get(uidInt);
      if (ut == null) {
        continue;
      }
      List recordList = ut.getRecords();
      int count = recordList != null ? recordList.size() : 0;
      if (recordList != null && count >= 2) {
        TrafficRecord last = (TrafficRecord) recordList.get(count - 1);
        if (last.valid) {
          continue;
        }
        c2.setTimeInMillis(last.timestamp);
        for (int i = recordList.size() - 2; i >= 0; i--) {
          TrafficRecord rc = (TrafficRecord) recordList.get(i);
          c1.setTimeInMillis(rc.timestamp);
          if (rc.isConnected() && last.isConnected()) {
            if (!rc.sameKind(last) || Math.abs(c2.getTimeInMillis() - c1.getTimeInMillis()) >= 3600000 || c2.get(Calendar.HOUR_OF_DAY) != c1.get(Calendar.HOUR_OF_DAY)) {
              // A boundary marks the later record valid, so later calls skip a list whose tail is
              // valid.
              last.valid = true;
            } else {
              rc.accumulate(last);
              if (count > i + 1) {
                recordList.remove(i + 1);
              }
            }
          }
          // While rc is not valid, it becomes the new tail and the calendars are swapped so c2
          // keeps the tail's time; the walk stops at the first valid record.
          if (!rc.valid) {
            last = rc;
            Calendar swap = c2;
            c2 = c1;
            c1 = swap;
            continue;
          }
          break;
        }
      }
    }
  }

  private void registerListener() {
    RoMonitor.getInstance().getActivityMonitor().addPackageListener(this);
  }
}
