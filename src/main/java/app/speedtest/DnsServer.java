/*
 * Chooses the host for the DNS test. A configured custom DNS address is used when enabled. On
 * cellular, the first public address among the device's DNS servers is used, or the configured DNS
 * URL if none qualifies. Otherwise the configured DNS URL is used. The resolver reduces every
 * choice to a bare host, and a cellular lookup also records the server list and the detected flag
 * for the getters.
 */
package app.speedtest;

import dns.HostResolver;

import kotlin.collections.CollectionsKt;

import java.util.List;

import com.tm.util.NetworkAddressUtil;

import netinfo.NetworkUtils;

import app.measurement.SpeedTestConfig;

public final class DnsServer extends TestServer {

  private final SpeedTestConfig config;
  private List addresses;
  private boolean urlDetected;

  public DnsServer(SpeedTestConfig stConfiguration, TestServer target) {
    super(target.getMccRange(), target.getRawUrl(), target.getServerCount(), target.getCountryCode());
    this.config = stConfiguration;
    // Starts as an empty list so getAddresses returns a list rather than null before any cellular
    // lookup.
    this.addresses = CollectionsKt.emptyList();
  }

  public String getBaseUrl() {
    HostResolver resolver = HostResolver.INSTANCE;
    String url;
    this.urlDetected = false;
    if (this.config.isDnsCustEa()) {
      url = this.config.getDnsCust();
    } else if (NetworkUtils.isCellularConnected()) {
      NetworkAddressUtil addressUtil = NetworkAddressUtil.INSTANCE;
      // Each cellular call overwrites addresses. urlDetected holds only for this call.
      url = addressUtil.firstPublicAddress(this.addresses = addressUtil.getDnsServers());
      if (url != null) {
        this.urlDetected = true;
      }
      // A null result means no DNS server address qualified as public, so the configured DNS URL
      // is the fallback.
      if (url == null) {
        url = this.config.getDnsUrl();
      }
    } else {
      url = this.config.getDnsUrl();
    }
    return resolver.extractHost(url);
  }

  public final List getAddresses() {
    return this.addresses;
  }

  public final boolean isUrlDetected() {
    return this.urlDetected;
  }

  public DnsServer() {
    this(new SpeedTestConfig(), new TestServer());
  }
}
