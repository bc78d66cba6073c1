/*
 * Holds the speed test server lists and picks one server per test type for the device's current
 * MCC. Lists come from the config URLs at construction, or from a Bundle through loadServers,
 * where the "copy" entries of each per-type list are filled from the general list. refresh reads
 * the MCC, picks the general server, then picks each per-type server from its own list with the
 * general pick as the last fallback. It then resolves their URLs and aligns shared servers with
 * the general one. serialize writes the per-type picks from the last refresh.
 */
package app.speedtest;

import android.os.Bundle;

import com.tm.monitoring.RoMonitor;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.measurement.SpeedTestConfig;
import json.JsonBuilder;
import json.JsonSerializable;
import netinfo.NetworkUtils;

public class ServerManager implements JsonSerializable {

  final SpeedTestConfig config;
  /**
   * Keyed by the packed MCC range; insertion order decides which of several overlapping ranges
   * findServerForRange returns.
   */
  LinkedHashMap allServers = new LinkedHashMap();
  /**
   * Default instances keep the getters and serialize from returning null before the first refresh;
   * a refresh that throws midway leaves some new and some old picks.
   */
  private TestServer selectedServer = new TestServer();
  LinkedHashMap downlinkServers = new LinkedHashMap();
  private DownlinkServer downlinkServer = new DownlinkServer();
  LinkedHashMap uplinkServers = new LinkedHashMap();
  private UplinkServer uplinkServer = new UplinkServer();
  /**
   * One map feeds both the ICMP and the HTTP ping picks.
   */
  LinkedHashMap pingServers = new LinkedHashMap();
  private IcmpPingServer icmpPingServer = new IcmpPingServer();
  private HttpPingServer httpPingServer = new HttpPingServer();
  LinkedHashMap websiteServers = new LinkedHashMap();
  private WebsiteServer websiteServer = new WebsiteServer();
  LinkedHashMap dnsServers = new LinkedHashMap();
  private DnsServer dnsServer = new DnsServer();

  public ServerManager(SpeedTestConfig config) {
    this.config = config;
    init();
  }

  /**
   * Copies the general server's resolved URL into every per-type server equal to it, meaning one
   * built from the same range, raw URL, count and country. equals ignores the subclass, so a
   * per-type server built from the general pick matches, and both then use one random server
   * index.
   */
  private void syncServer(TestServer server) {
    // The general server is the map's own object and is changed in place, so once its placeholder
    // is replaced, later refreshes keep that index.
    resolveUrl(server, "");
    if (downlinkServer.equals(server)) {
      downlinkServer.setBaseUrl(server.getBaseUrl());
    }
    if (uplinkServer.equals(server)) {
      uplinkServer.setBaseUrl(server.getBaseUrl());
    }
    if (icmpPingServer.equals(server)) {
      icmpPingServer.setBaseUrl(server.getBaseUrl());
    }
    if (httpPingServer.equals(server)) {
      httpPingServer.setBaseUrl(server.getBaseUrl());
    }
    if (websiteServer.equals(server)) {
      websiteServer.setBaseUrl(server.getBaseUrl());
    }
    if (dnsServer.equals(server)) {
      dnsServer.setBaseUrl(server.getBaseUrl());
    }
  }

  /**
   * The contains check stops a second append; changing the raw URL also changes equals and
   * hashCode for this server.
   */
  private static void appendSmallFileUrl(TestServer server) {
    String baseUrl = server.getBaseUrl();
    if (!baseUrl.contains("/testfolder/smallfile.gif")) {
      String newBaseUrl = baseUrl + "/testfolder/smallfile.gif";
      server.setBaseUrl(newBaseUrl);
      server.setRawUrl(newBaseUrl);
    }
  }

  // a server whose URL is "copy" takes its settings from the entry with the same MCC range
  private static void copyFromMap(TestServer server, Map map, boolean appendSmall) {
    TestServer fallback = (TestServer) map.get(server.getMccRange());
    // The lookup uses this server's own range, so a "copy" entry with no general entry of the same
    // range keeps the literal "copy" URL.
    if (fallback != null && server.getBaseUrl().equals("copy")) {
      server.setBaseUrl(fallback.getBaseUrl());
      server.setRawUrl(fallback.getRawUrl());
      server.setServerCount(fallback.getServerCount());
      if (appendSmall) {
        appendSmallFileUrl(server);
      }
    }
  }

  private static void copyAll(Map target, Map fallback, boolean appendSmall) {
    for (Map.Entry entry : (Set<Map.Entry>) target.entrySet()) {
      copyFromMap((TestServer) entry.getValue(), fallback, appendSmall);
    }
  }

  /**
   * A non-blank URL gets its placeholder replaced by a random index; a blank one takes the
   * fallback, which refresh passes as the matching custom URL from config.
   */
  private void resolveUrl(TestServer server, String fallback) {
    if (server.hasBaseUrl()) {
      server.resolveServerIndex();
    } else {
      server.setBaseUrl(fallback);
    }
  }

  /**
   * Uses the SIM's MCC when the connection reports zero or less. A negative result or any
   * exception gives 0, which is then matched like any other MCC.
   */
  private static int getNetworkCode() {
    int code;
    try {
      code = NetworkUtils.getCellularConnectionInfo().getMcc();
      if (code <= 0) {
        code = NetworkUtils.getCurrentSimInfo().getMcc();
      }
    } catch (Exception e) {
      RoMonitor.logException(e);
      return 0;
    }
    return code > -1 ? code : 0;
  }

  /**
   * The entry under key 0, a range covering only MCC 0, acts as the list's default; without it the
   * caller's fallback is returned.
   */
  private static TestServer getDefaultServer(Map map, TestServer fallback) {
    TestServer server = (TestServer) map.get(0);
    if (server != null) {
      return server;
    }
    return fallback;
  }

  private TestServer findServer(int networkCode, LinkedHashMap servers, TestServer fallback) {
    TestServer match = findServerForRange(networkCode, servers);
    return match == null ? getDefaultServer(servers, fallback) : match;
  }

  /**
   * Every per-type map starts as a copy of the general list, so until loadServers runs each test
   * type picks the same entry as the general selection.
   */
  private void init() {
    allServers = ServerParser.parseServerList(config.getUrls());
    downlinkServers.putAll(allServers);
    uplinkServers.putAll(allServers);
    pingServers.putAll(allServers);
    websiteServers.putAll(allServers);
    dnsServers.putAll(allServers);
  }

  private static LinkedHashMap parseServers(Bundle cfg, String key, Map fallback) {
    return parseServersFromBundle(cfg, key, fallback, false);
  }

  /**
   * A missing Bundle key gives a null array and so an empty map, which makes refresh fall back to
   * the general pick for that test type.
   */
  private static LinkedHashMap parseServersFromBundle(Bundle cfg, String key, Map fallback, boolean appendSmall) {
    LinkedHashMap servers = ServerParser
        .parseServerList(cfg.getStringArray(key));
    copyAll(servers, fallback, appendSmall);
    return servers;
  }

  /**
   * Only the ping list uses this, so copied ping entries also get the small file path.
   */
  private static LinkedHashMap parseServersWithCopy(Bundle cfg, String key, Map fallback) {
    return parseServersFromBundle(cfg, key, fallback, true);
  }

  private TestServer findServerForRange(int networkCode, LinkedHashMap servers) {
    for (TestServer server : (Collection<TestServer>) servers.values()) {
      if (server != null && server.containsMcc(networkCode)) {
        return server;
      }
    }
    return null;
  }

  @Override
  public void serialize(JsonBuilder builder) {
    builder.putObject("downlink", downlinkServer).putObject("uplink", uplinkServer)
        .putObject("icmpPing", icmpPingServer).putObject("httpPing", httpPingServer)
        .putObject("dns", dnsServer).putObject("website", websiteServer);
  }

  public DnsServer getDnsServer() {
    return dnsServer;
  }

  public TestServer getSelectedServer() {
    return selectedServer;
  }

  public DownlinkServer getDownlinkServer() {
    return downlinkServer;
  }

  public HttpPingServer getHttpPingServer() {
    return httpPingServer;
  }

  public IcmpPingServer getIcmpPingServer() {
    return icmpPingServer;
  }

  public UplinkServer getUplinkServer() {
    return uplinkServer;
  }

  public WebsiteServer getWebsiteServer() {
    return websiteServer;
  }

  /**
   * selectedServer is chosen first because it is the fallback for every per-type lookup.
   * syncServer runs last so it can overwrite the per-type URLs resolved just before. An exception
   * is logged and skips the remaining steps.
   */
  public void refresh() {
    try {
      int networkCode = getNetworkCode();
      // A fresh empty server is the last resort, so selectedServer is never null.
      TestServer server = findServer(networkCode, allServers, new TestServer());
      selectedServer = server;

      // Example: with MCC 262 and a downlink entry of range 262262, that entry is used; without
      // one, the downlink range-0 entry, else the general pick.
      downlinkServer = new DownlinkServer(config, findServer(networkCode, downlinkServers, server));
      // If the chosen entry has no URL, the configured custom downlink URL becomes its base.
      resolveUrl(downlinkServer, config.getDlCustUrl());

      uplinkServer = new UplinkServer(config, findServer(networkCode, uplinkServers, selectedServer));
      resolveUrl(uplinkServer, config.getUlCustUrl());

      icmpPingServer = new IcmpPingServer(config, findServer(networkCode, pingServers, selectedServer));
      resolveUrl(icmpPingServer, config.getPingIcmpUrl());

      // Built from the same ping entry as the ICMP server, but as a separate object that draws its
      // own random index.
      httpPingServer = new HttpPingServer(config, findServer(networkCode, pingServers, selectedServer));
      resolveUrl(httpPingServer, config.getPingHttpUrl());

      websiteServer = new WebsiteServer(config, findServer(networkCode, websiteServers, selectedServer));
      resolveUrl(websiteServer, config.getWebCust());

      dnsServer = new DnsServer(config, findServer(networkCode, dnsServers, selectedServer));
      resolveUrl(dnsServer, config.getDnsCust());

      syncServer(selectedServer);
    } catch (Exception e) {
      RoMonitor.logException(e);
    }
  }

  /**
   * Replaces the maps only; refresh must run afterwards before the picks or the serialized output
   * change.
   */
  public void loadServers(Bundle cfg) {
    allServers = ServerParser.parseServerList(cfg.getStringArray("speedtest_server_url"));
    // The per-type lists are parsed after the general list so their "copy" entries read the new
    // one.
    downlinkServers = parseServers(cfg, "speedtest_server_url_downlink", allServers);
    uplinkServers = parseServers(cfg, "speedtest_server_url_uplink", allServers);
    pingServers = parseServersWithCopy(cfg, "speedtest_server_url_ping", allServers);
    websiteServers = parseServers(cfg, "speedtest_server_url_website", allServers);
    dnsServers = parseServers(cfg, "speedtest_server_url_dns", allServers);
  }
}
