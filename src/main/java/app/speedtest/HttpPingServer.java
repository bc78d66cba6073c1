/*
 * Gives the HTTP ping target: the configured custom HTTP ping URL when enabled, otherwise the
 * selected server's base URL as stored, with no host extraction.
 */
package app.speedtest;

import app.measurement.SpeedTestConfig;

public final class HttpPingServer extends TestServer {
  private final SpeedTestConfig config;

  public HttpPingServer(SpeedTestConfig stConfiguration, TestServer target) {
    super(target.getMccRange(), target.getRawUrl(), target.getServerCount(), target.getCountryCode());
    this.config = stConfiguration;
  }

  public String getBaseUrl() {
    if (this.config.isPingHttpCustEnabled()) {
      String customUrl = this.config.getPingHttpUrl();
      return customUrl;
    }
    String targetBaseUrl = this.targetBaseUrl;
    return targetBaseUrl;
  }

  public HttpPingServer() {
    this(new SpeedTestConfig(), new TestServer());
  }
}
