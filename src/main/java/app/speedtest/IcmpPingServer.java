/*
 * Gives the ICMP ping target as a bare host. The resolver extracts it from the configured custom
 * ICMP URL when enabled, otherwise from the selected server's base URL.
 */
package app.speedtest;

import dns.HostResolver;

import app.measurement.SpeedTestConfig;

public final class IcmpPingServer extends TestServer {

  private final SpeedTestConfig config;

  public IcmpPingServer(SpeedTestConfig stConfiguration, TestServer target) {
    super(target.getMccRange(), target.getRawUrl(), target.getServerCount(), target.getCountryCode());
    this.config = stConfiguration;
  }

  public String getBaseUrl() {
    String url = HostResolver.INSTANCE.extractHost(this.config.isPingIcmpCustEnabled() ? 
      this.config.getPingIcmpUrl() : 
      this.targetBaseUrl);
    return url;
  }

  public IcmpPingServer() {
    this(new SpeedTestConfig(), new TestServer());
  }
}
