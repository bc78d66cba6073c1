/*
 * Builds the downlink test URL from a base plus a test file path. The base is the configured
 * custom downlink URL when enabled, else the selected server's base URL. The path is chosen by
 * connection type: the Wi-Fi file on Wi-Fi, the 2G/3G file on those classes, and the 4G/5G file
 * otherwise.
 */
package app.speedtest;

import app.measurement.SpeedTestConfig;

import netinfo.NetworkUtils;

import network.NetworkTypes.NetworkType;

public final class DownlinkServer extends TestServer {

  private final SpeedTestConfig config;

  public DownlinkServer(SpeedTestConfig stConfiguration, TestServer target) {
    super(target.getMccRange(), target.getRawUrl(), target.getServerCount(), target.getCountryCode());
    this.config = stConfiguration;
  }

  public String getFullDownlinkUrl() {
    // The path is picked at call time, so the URL follows whatever connection is active when this
    // runs.
    return getBaseUrl() + getDownlinkPath();
  }

  public String getBaseUrl() {
    if (this.config.isDlCustEnabled()) {
      String customUrl = this.config.getDlCustUrl();
      return customUrl;
    }
    String targetBaseUrl = this.targetBaseUrl;
    return targetBaseUrl;
  }

  public String getDownlinkPath() {
    String str;
    if (NetworkUtils.isWifiConnected()) {
      str = config.getDlFileWifi();
    } else {
      NetworkType networkType = NetworkUtils.getCurrentNetworkType().getNetworkClass();
      if (networkType == NetworkType.CLASS_2G || networkType == NetworkType.CLASS_3G) {
        str = this.config.getDlFileCell2g3g();
      } else if (networkType == NetworkType.CLASS_4G || networkType == NetworkType.CLASS_5G) {
        str = this.config.getDlFileCell4g5g();
      } else {
        str = this.config.getDlFileCell4g5g();
      }
    }
    return str;
  }

  public DownlinkServer() {
    this(new SpeedTestConfig(), new TestServer());
  }
}
