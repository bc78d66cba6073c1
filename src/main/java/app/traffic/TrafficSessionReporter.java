/*
 * Turns a finished TrafficSessionAnalyzer's fields into a JSON report and saves it through the
 * monitor under the session's tag. The report sits under a single "block" key and embeds an app
 * summary, the analyzer's event object and the first sample's cell state when present.
 */
package app.traffic;

import app.compat.ServiceRegistry;
import com.tm.monitoring.RoMonitor;
import json.JsonBuilder;

/**
 * Create a json object from the fields in TrafficSessionAnalyzer and hand it to the monitor
 */
class TrafficSessionReporter {
  private final String tag;
  private final TrafficSessionAnalyzer session;

  TrafficSessionReporter(TrafficSessionAnalyzer session, String tag) {
    this.tag = tag;
    this.session = session;
  }

  private JsonBuilder buildReport() {
    // topSpeeds is written highest first, with values joined by "|".
    JsonBuilder json = new JsonBuilder()
        .put("ts", session.first.timestamp)
        .putLong("duration", session.last.timestamp - session.first.timestamp)
        .putNumber("rxKb", session.rxKb)
        .putNumber("txKb", session.txKb)
        .putNumber("rxSpeedKbits", session.rxSpeedKbits)
        .putNumber("txSpeedKbits", session.txSpeedKbits)
        .putObject("significantApp", buildAppSummary())
        .putArray("topSpeeds", "|", session.topSpeeds.descendingSet())
        .putNumber("aud", session.audioCount)
        .putNumber("dis", session.displayState)
        .putNumber("state", session.stateScore)
        .putBoolean("isMobile", session.first.roaming)
        .putString("foregroundApp", session.getForegroundApp())
        .putValue(session.getEvent());

    if (session.first.cellState != null) {
      // sigt is the difference divided by 1000 and is left out when the difference is exactly
      // zero.
      if (session.first.timestamp - session.first.duration != 0) {
        json.putLong("sigt", (session.first.timestamp - session.first.duration) / 1000);
      }
      json.putValue(session.first.cellState);
    }

    // The Wi-Fi state is added only while an active monitor instance exists.
    if (RoMonitor.getActive() != null) {
      json.putNumber("ws", ServiceRegistry.getDataUsageProvider().getWifiState());
    }

    return new JsonBuilder()
        .putObject("block", json);
  }

  /**
   * With no significant app, the summary carries importance -1 and an empty package name, while
   * the app byte and speed fields keep their default of 0.
   */
  private int getAppImportance() {
    int importance = -1;
    if (session.getSignificantApp() != null) {
      importance = session.getSignificantApp().importance;
    }
    return importance;
  }

  private String getPackageName() {
    String packageName = "";
    if (session.getSignificantApp() != null) {
      packageName = ServiceRegistry.getRoamingProvider()
          .getPackageNameForUid(session.getSignificantApp().uid);
    }
    return packageName;
  }

  private JsonBuilder buildAppSummary() {
    return new JsonBuilder()
        .putString("packageName", getPackageName())
        .putNumber("importance", getAppImportance())
        .putNumber("rxKb", session.rxAppKb)
        .putNumber("txKb", session.txAppKb)
        .putNumber("rxSpeedKbits", session.rxAppSpeedKbits)
        .putNumber("txSpeedKbits", session.txAppSpeedKbits);
  }

  void send() {
    // Nothing is saved unless the app background-throughput flag is set.
    if (RoMonitor.getPermissions().isAppsBgTput() && session.first != null && session.last != null) {
      RoMonitor.getInstance().saveMetadata(tag, buildReport().toString());
    }
  }
}
