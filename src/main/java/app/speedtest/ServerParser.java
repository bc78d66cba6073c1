/*
 * Turns semicolon-separated server entries into TestServer objects keyed by MCC range. Entries
 * that fail to parse or have a negative range are dropped.
 */
package app.speedtest;

import com.tm.monitoring.RoMonitor;

import java.util.LinkedHashMap;

abstract class ServerParser {

  /**
   * Empty, missing or non-numeric text all give -1.
   */
  private static int parseIntOrMinusOne(String value) {
    if (value != null && value.length() > 0) {
      try {
        return Integer.parseInt(value);
      } catch (Exception ignored) {
        return -1;
      }
    }
    return -1;
  }

  // entry format: mccRange;url;serverCount;countryCode
  static TestServer parseServer(String raw) {
    TestServer server = null;
    try {
      // The -1 limit keeps trailing empty fields, so "262262;u;;" still yields four parts; fields
      // past the fourth are ignored.
      String[] parts = raw.split(";", -1);
      if (parts.length > 3) {
        server = new TestServer(parseIntOrMinusOne(parts[0]), parts[1],
            parseIntOrMinusOne(parts[2]), parts[3]);
      }
    } catch (Exception e) {
      RoMonitor.logException(e);
    }
    return server;
  }

  static LinkedHashMap parseServerList(String[] items) {
    LinkedHashMap result = new LinkedHashMap();
    if (items != null && items.length > 0) {
      for (String item : items) {
        TestServer server = parseServer(item);
        // A later entry with the same range replaces the earlier one but keeps its position in the
        // map.
        if (server != null && server.getMccRange() >= 0) {
          result.put(server.getMccRange(), server);
        }
      }
    }
    return result;
  }
}
