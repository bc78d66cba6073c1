package app.traffic;

import com.tm.monitoring.MonitoringReportBuilder;

import java.util.ArrayList;

/**
 * Assembles consecutive TrafficSample objects into a session.
 * <br><br>
 * This class takes care of accepting or rejecting TrafficSample objects into the session that
 * it maintains. Sessions of at least three samples are handed to a TrafficSessionAnalyzer,
 * see {@link #flushSession}.
 */
public class TrafficSessionTracker {
  private String tag;
  private ProcessTrafficCollector collector = new ProcessTrafficCollector();
  TransferDirection direction;
  ArrayList samples;

  TrafficSessionTracker(String tag) {
    this.tag = tag;
    direction = TransferDirection.UNKNOWN;
    samples = new ArrayList();
  }

  enum TransferDirection { UNKNOWN, DOWNLOAD, UPLOAD }

  /**
   * Equal growth in both directions counts as UPLOAD.
   */
  static TransferDirection getDirection(TrafficSample now, TrafficSample previous) {
    return (now.rxBytes - previous.rxBytes) > (now.txBytes - previous.txBytes)
        ? TransferDirection.DOWNLOAD : TransferDirection.UPLOAD;
  }

  static boolean sameNetwork(TrafficSample now, TrafficSample previous) {
    return now.roaming == previous.roaming;
  }

  /**
   * An unknown state on either side never matches.
   */
  static boolean sameScreenState(TrafficSample now, TrafficSample previous) {
    return previous.enabled != null &&
        now.enabled != null &&
        now.enabled == previous.enabled;
  }

  /**
   * Continues only when the gap is at most 2500 and some direction grows by at least 2 bytes per
   * time unit. Integer division means 2999 bytes over 1500 gives 1 and fails.
   */
  static boolean isBurst(TrafficSample now, TrafficSample previous) {
    long dRx = now.rxBytes - previous.rxBytes;
    long dTx = now.txBytes - previous.txBytes;
    long dTime = now.timestamp - previous.timestamp;

    if (dTime == 0) {
      return dRx > 0 || dTx > 0;
    }

    return !(dTime > 2500 || ((dRx / dTime <= 1) && (dTx / dTime <= 1)));
  }

  static boolean sameName(TrafficSample now, TrafficSample previous) {
    return previous.networkName != null &&
        now.networkName != null &&
        now.networkName.equals(previous.networkName);
  }

  static boolean sameType(TrafficSample sample1, TrafficSample sample2) {
    return sample1.wasActive == sample2.wasActive;
  }

  static boolean sameNetworkInfo(TrafficSample now, TrafficSample previous) {
    return previous.networkInfo != null &&
        now.networkInfo != null &&
        previous.networkInfo.equals(now.networkInfo);
  }

  static boolean sameDirection(TrafficSample now, TrafficSample previous, TransferDirection direction) {
    return getDirection(now, previous) == direction;
  }

  /**
   * Adds a sample to the current session if it continues it: same transfer direction, a burst
   * of network activity and the same network, name, type and screen state as the previous
   * sample. Otherwise the current session is flushed and a new one starts with this sample.
   * <br>
   * The direction is taken from the first pair of samples of a session.
   *
   * @param sample a TrafficSample
   */
  public void add(TrafficSample sample) {
    if (samples.isEmpty()) {
      samples.add(sample);
      return;
    }

    //if this and the previous belong to the same session, add sample
    TrafficSample lastSample = (TrafficSample) samples.get(samples.size() - 1);

    // Fixed from the first pair and kept until reset, so every later sample must move the same
    // way.
    if (direction == TransferDirection.UNKNOWN) {
      direction = getDirection(sample, lastSample);
    }

    if (sameDirection(sample, lastSample, direction) &&
        isBurst(sample, lastSample) &&
        sameNetworkInfo(sample, lastSample) &&
        sameName(sample, lastSample) &&
        sameType(sample, lastSample) &&
        sameScreenState(sample, lastSample) &&
        sameNetwork(sample, lastSample)) {
      samples.add(sample);

      // The second sample carries the first app snapshot, which the analyzer uses as the start of
      // app traffic.
      if (samples.size() == 2) {
        ((TrafficSample) samples.get(1)).appTraffic = collector.collectStats();
      }
    } else {
      // The rejected sample starts the next session.
      flushSession();
      samples.add(sample);
    }
  }

  void endSession() {
    reset();
  }

  boolean flushSession() {
    boolean added = false;
    // Fewer than three samples are dropped. The analyzer thread gets a copy of the list, so reset
    // does not clear its samples, though the sample objects are shared. The last one receives the
    // closing snapshot.
    if(samples.size() >= 3) {
      ArrayList all = new ArrayList(samples);
      ((TrafficSample) all.get(all.size() - 1)).appTraffic = collector.collectStats();
      Runnable runnable = new TrafficSessionAnalyzer(all, tag,
          MonitoringReportBuilder.buildEnvReport(MonitoringReportBuilder.EnvPhase.POST), collector);
      new Thread(runnable).start();
      added = true;
    }

    reset();
    return added;
  }

  void refreshStats() {
    collector.refresh();
  }

  /**
   * Going back to UNKNOWN lets the first pair of the next session set the direction.
   */
  void reset() {
    samples.clear();
    direction = TransferDirection.UNKNOWN;
  }
}
