/*
 * Runs once over a session's samples. It checks that the first, second and last samples form a
 * usable session, then derives totals, speeds, the top five per-interval speeds and the screen and
 * audio indicators. It also looks for one app causing most of the traffic, then hands itself to
 * TrafficSessionReporter, which reads these fields. App traffic is compared from the second
 * sample, the first one carrying an app snapshot. Finding the app may sleep a minute and replace
 * the last sample's snapshot, and the app speeds are computed afterwards from that snapshot.
 */
package app.traffic;

import android.os.Build;

import app.compat.ServiceRegistry;
import com.tm.monitoring.RoMonitor;
import com.tm.util.UsageFilter;
import json.JsonBuilder;
import platform.api.TrafficStatsAccess;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Analyzes a list of TrafficSample objects as one session and reports the result.
 */
public class TrafficSessionAnalyzer implements Runnable {

  private List samples;
  private String tag;
  private final JsonBuilder jsonBuilder;
  private final ProcessTrafficCollector collector;

  /**
   * Set by run() before analyze(); the reporter reads first and last directly.
   */
  TrafficSample first, second, last;
  int rxKb;
  int txKb;
  int rxSpeedKbits;
  int txSpeedKbits;

  int rxAppKb;
  int txAppKb;

  int rxAppSpeedKbits;
  int txAppSpeedKbits;
  int audioCount = -1;
  int displayState = -1;
  /**
   * Sum of indicator points: 1 when the screen state is 0, plus 4 when audioCount equals 3, so it
   * ranges from 0 to 5.
   */
  int stateScore = 0;
  TreeSet topSpeeds = new TreeSet();

  /** May be null! */
  private ProcessTrafficStats significantApp = null;
  /**
   * Stays empty when a significant app is found. Otherwise it is replaced by collectNetworkInfo's
   * result, which is null below Lollipop.
   */
  private String foregroundApp = ("");

  TrafficSessionAnalyzer(List samples, String tag, JsonBuilder jsonBuilder,
                         ProcessTrafficCollector processTrafficCollector) {
    this.samples = samples;
    this.tag = tag;
    this.jsonBuilder = jsonBuilder;
    this.collector = processTrafficCollector;
  }

  /**
   * findSignificantApp must come before computeAppSpeeds, because its retry replaces
   * last.appTraffic with the later snapshot that the app speeds are then measured against.
   */
  private void analyze(List samples) {
    displayState = screenOffState(first);
    if (displayState == 0) {
      stateScore++;
    }

    audioCount = maxSignalLevel(samples);
    if (audioCount == 3) {
      stateScore += 4;
    }

    topSpeeds = topSpeeds(samples, 5);

    significantApp = findSignificantApp(second, last, collector);
    if (significantApp == null) {
      foregroundApp = collectNetworkInfo(second, last);
    }
    computeTotals(first, last);
    computeAppSpeeds(significantApp, second, last);
  }

  private void computeAppSpeeds(ProcessTrafficStats significantApp, TrafficSample first,
                                TrafficSample last) {
    //app traffic is first collected with the second sample, so the second sample is used as start
    if (significantApp == null || !last.appTraffic.containsKey(significantApp.uid)
        || !first.appTraffic.containsKey(significantApp.uid)) {
      return;
    }
    // The span is the one between the two app snapshots, which a retry in sampleAppsLater takes
    // a minute later. Example: 500000 bytes over a span of 4000 gives 500000 * 8 / 4000 = 1000.
    long deltaTime = ((ProcessTrafficStats) last.appTraffic.get(significantApp.uid)).timestamp
        - ((ProcessTrafficStats) first.appTraffic.get(significantApp.uid)).timestamp;

    rxAppKb = (int) (((ProcessTrafficStats) last.appTraffic.get(significantApp.uid)).rxBytes
        - ((ProcessTrafficStats) first.appTraffic.get(significantApp.uid)).rxBytes) / 1000;
    txAppKb = (int) (((ProcessTrafficStats) last.appTraffic.get(significantApp.uid)).txBytes
        - ((ProcessTrafficStats) first.appTraffic.get(significantApp.uid)).txBytes) / 1000;
    rxAppSpeedKbits = (int) ((((ProcessTrafficStats) last.appTraffic.get(significantApp.uid)).rxBytes
        - ((ProcessTrafficStats) first.appTraffic.get(significantApp.uid)).rxBytes) * 8L / deltaTime);
    txAppSpeedKbits = (int) ((((ProcessTrafficStats) last.appTraffic.get(significantApp.uid)).txBytes
        - ((ProcessTrafficStats) first.appTraffic.get(significantApp.uid)).txBytes) * 8L / deltaTime);
  }

  /**
   * Returns the largest appId over all samples, or -1 for a null or empty list; for example,
   * appIds 1, 3, 2 give 3.
   */
  static int maxSignalLevel(List samples) {
    int maxAudioMode;
    if (samples == null || samples.isEmpty()) {
      maxAudioMode = -1;
    } else {
      maxAudioMode = -1;
      for (Object sample : samples) {
        if (((TrafficSample) sample).appId > maxAudioMode) {
          maxAudioMode = ((TrafficSample) sample).appId;
        }
      }
    }
    return maxAudioMode;
  }


  /**
   * Scores each uid present in both snapshots by its growth in its own dominant direction (receive
   * when rx growth exceeds tx growth, else send) and keeps the largest score, which must be above
   * 0. The returned entry comes from the first map, so its byte counts are the starting values.
   * Example: uid A grows rx 500 and tx 20, uid B grows rx 10 and tx 700; A scores 500 and B scores
   * 700, so B wins.
   */
  static ProcessTrafficStats findBiggestApp(HashMap first, HashMap last) {
    ProcessTrafficStats app = null;
    if (first == null || first.isEmpty() || last == null || last.isEmpty()) {
      return app;
    }

    long maxRxDiff = 0;
    Iterator iterator = first.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry) iterator.next();
      if (!last.containsKey(entry.getKey())) {
        continue;
      }

      ProcessTrafficStats curr = (ProcessTrafficStats) last.get(entry.getKey());
      long rxDiff = curr.rxBytes - ((ProcessTrafficStats) entry.getValue()).rxBytes;
      long txDiff = curr.txBytes - ((ProcessTrafficStats) entry.getValue()).txBytes;

      //return the app with the highest traffic in its dominant direction
      if (rxDiff > txDiff && rxDiff > maxRxDiff) {
        maxRxDiff = rxDiff;
        app = (ProcessTrafficStats) entry.getValue();
      } else if (rxDiff <= txDiff && txDiff > maxRxDiff) {
        maxRxDiff = txDiff;
        app = (ProcessTrafficStats) entry.getValue();
      }
    }

    return app;
  }

  static int screenOffState(TrafficSample first) {
    if (first.enabled == null) {
      return -1;
    }
    return first.enabled ? 1 : 0;
  }

  /**
   * The 70% test below works in thousands of bytes over the whole span. For example, totals of rx
   * 100 and tx 20 with the app receiving 80 give 800 > 700, so the app is kept. Equal rx and tx
   * totals reject any app.
   */
  static ProcessTrafficStats findSignificantApp(final TrafficSample first,
                                                final TrafficSample last,
                                                ProcessTrafficCollector trafficCollector) {
    ProcessTrafficStats app;
    app = findBiggestApp(first.appTraffic, last.appTraffic);
    boolean retried = false;
    // The one-minute retry happens only when no uid grew and the starting snapshot had entries.
    if (app == null && trafficCollector != null && !first.appTraffic.isEmpty()) {
      app = sampleAppsLater(first, last, trafficCollector);
      retried = true;
    }

    if (app == null) {
      return null;
    }

    if (!first.appTraffic.containsKey(app.uid)
        || !last.appTraffic.containsKey(app.uid)) {
      return null;
    }

    long rDiff = (last.rxBytes - first.rxBytes) / 1000;
    long tDiff = (last.txBytes - first.txBytes) / 1000;
    long appRDiff = (((ProcessTrafficStats) last.appTraffic.get(app.uid)).rxBytes
        - ((ProcessTrafficStats) first.appTraffic.get(app.uid)).rxBytes) / 1000;
    long appTDiff = (((ProcessTrafficStats) last.appTraffic.get(app.uid)).txBytes
        - ((ProcessTrafficStats) first.appTraffic.get(app.uid)).txBytes) / 1000;
    if (retried) {
      // The retried snapshot spans a minute more than the totals, so its growth is scaled down to
      // their span.
      long appSpan = ((ProcessTrafficStats) last.appTraffic.get(app.uid)).timestamp
          - ((ProcessTrafficStats) first.appTraffic.get(app.uid)).timestamp;
      // Example: app rx growth 130 over an app span of 90000, against a sample span of 30000,
      // becomes 130 * 30000 / 90000 = 43.
      appRDiff = appRDiff * (last.timestamp - first.timestamp) / appSpan;
      appTDiff = appTDiff * (last.timestamp - first.timestamp) / appSpan;
    }

    //the app must cause more than 70% of the traffic in the dominant direction
    if (!((rDiff > tDiff && appRDiff * 10 > rDiff * 7)
        || (rDiff < tDiff && appTDiff * 10 > tDiff * 7))) {
      app = null;
    }
    return app;
  }

  /**
   * Returns bytes times 8 per unit of timestamp, so 2500 bytes over 10 gives 2000. A non-positive
   * span gives 0 instead of a division by zero or a negative speed.
   */
  static int speedKbits(TrafficSample from, TrafficSample  to, boolean rx) {
    long duration = to.timestamp - from.timestamp;
    if (duration <= 0) {
      return 0;
    }

    long receivedBytes = rx
        ? to.rxBytes - from.rxBytes
        : to.txBytes - from.txBytes;
    return (int) (receivedBytes * 8L / duration);
  }

  /**
   * Uses one direction for all intervals: receive only when total rx growth exceeds total tx
   * growth. In a TreeSet equal speeds collapse into one, and dropping the smallest leaves the
   * count highest distinct values. For example, speeds 50, 300, 100, 300 with count 2 give {100,
   * 300}.
   */
  static TreeSet topSpeeds(List samples, int count) {

    TreeSet speeds = new TreeSet();
    if (count <= 0 || samples == null || samples.isEmpty()) {
      return speeds;
    }

    boolean rx = true;
    long totalRx = ((TrafficSample) samples.get(samples.size() - 1)).rxBytes
        - ((TrafficSample) samples.get(0)).rxBytes;
    long totalTx = ((TrafficSample) samples.get(samples.size() - 1)).txBytes
        - ((TrafficSample) samples.get(0)).txBytes;
    if (totalRx <= totalTx) {
      rx = false;
    }
    int i = 1;
    while (i < samples.size()) {
      speeds.add(speedKbits((TrafficSample) samples.get(i - 1), (TrafficSample) samples.get(i), rx));
      i++;
    }

    while (speeds.size() > count) {
      speeds.pollFirst();
    }

    return speeds;
  }

  /**
   * The span here is above 2000, since run() calls analyze() only for sessions that isValidSession
   * accepts.
   */
  private void computeTotals(TrafficSample first, TrafficSample last) {
    long duration = last.timestamp - first.timestamp;

    rxKb = (int) (last.rxBytes - first.rxBytes) / 1000;
    txKb = (int) (last.txBytes - first.txBytes) / 1000;
    rxSpeedKbits = (int) ((last.rxBytes - first.rxBytes) * 8L / duration);
    txSpeedKbits = (int) ((last.txBytes - first.txBytes) * 8L / duration);
  }

  /**
   * The second sample is required because app traffic is first recorded on it. A first timestamp
   * of 0 and a span of 2000 or less both reject the session.
   */
  static boolean isValidSession(TrafficSample first, TrafficSample second, TrafficSample last) {
    if (first == null || second == null || last == null
        || first.timestamp == 0
        || last.timestamp - first.timestamp <= 2000) {
      return false;
    }

    return true;
  }

  /**
   * Queries usage stats over a window that ends at the last sample and lasts at least 10000, then
   * takes the most recently used package from them.
   */
  private String collectNetworkInfo(TrafficSample first, TrafficSample last) {
    String foregroundApp = null;
    if (ServiceRegistry.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
      long duration = Math.max(last.timestamp - first.timestamp, 10000L);
      TrafficStatsAccess storageProvider = ServiceRegistry.getStorageProvider();
      foregroundApp = UsageFilter.getMostRecentPackage(
          storageProvider.queryUsageStats(4, last.timestamp - duration, last.timestamp));
    }
    return foregroundApp;
  }

  /**
   * Blocks the calling thread for 60000 ms, then overwrites the last sample's app snapshot with a
   * fresh one. An interrupt is only logged, and sampling goes ahead early.
   */
  private static ProcessTrafficStats sampleAppsLater(TrafficSample first, TrafficSample last,
                                                     ProcessTrafficCollector trafficCollector) {
    ProcessTrafficStats app;

    try {
      Thread.sleep(60000);
    } catch (InterruptedException e) {
      RoMonitor.logException(e);
    }

    last.appTraffic = trafficCollector.collectStats();
    app = findBiggestApp(first.appTraffic, last.appTraffic);

    return app;
  }

  String getForegroundApp() {
    return foregroundApp;
  }

  JsonBuilder getEvent() {
    return jsonBuilder;
  }

  ProcessTrafficStats getSignificantApp() {
    return significantApp;
  }

  @Override
  public void run() {
    // With fewer than two samples, first, second and last stay unset and nothing is reported.
    if (samples == null || samples.size() < 2) {
      return;
    }

    first = (TrafficSample) samples.get(0);
    second = (TrafficSample) samples.get(1);
    last = (TrafficSample) samples.get(samples.size() - 1);

    if (!isValidSession(first, second, last)) {
      return;
    }

    analyze(samples);
    TrafficSessionReporter reporter = new TrafficSessionReporter(this, tag);
    reporter.send();
  }
}
