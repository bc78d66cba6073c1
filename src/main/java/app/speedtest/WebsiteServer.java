/*
 * Gives the website test URL: the configured custom page when enabled. Otherwise it is the
 * selected server's base URL plus the first configured web page between slashes, or an empty
 * string when the base URL is empty.
 */
package app.speedtest;

import app.measurement.SpeedTestConfig;

public final class WebsiteServer extends TestServer {

  private final SpeedTestConfig config;

  public WebsiteServer(SpeedTestConfig stConfiguration, TestServer target) {
    super(target.getMccRange(), target.getRawUrl(), target.getServerCount(), target.getCountryCode());
    this.config = stConfiguration;
  }

  public String getBaseUrl() {
    if (this.config.isWebCustEa()) {
      String customWebPage = this.config.getWebCust();
      return customWebPage;
    }
    CharSequence targetBaseUrl = this.targetBaseUrl;
    if (targetBaseUrl.length() > 0) {
      return this.targetBaseUrl + "/" + this.config.getWebPages()[0] + "/";
    }
    return "";
  }

  public WebsiteServer() {
    this(new SpeedTestConfig(), new TestServer());
  }
}
