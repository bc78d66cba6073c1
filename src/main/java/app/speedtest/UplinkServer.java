/*
 * Builds uplink test URLs from a base: the configured custom uplink URL when enabled, else the
 * selected server's base URL. The speed test URL is fixed at construction, while test file URLs
 * are rebuilt on each call from one of four paths picked by index.
 */
package app.speedtest;

import app.measurement.SpeedTestConfig;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UplinkServer extends TestServer {

  public static final Companion Companion = new Companion(null);
  private static final String[] testFiles = {"/testfolder/ds3jhgs7_01.php", "/testfolder/ds3jhgs7_02.php", "/testfolder/ds3jhgs7_03.php", "/testfolder/ds3jhgs7_04.php"};
  private final SpeedTestConfig config;
  private final String speedTestUrl;

  public UplinkServer(SpeedTestConfig stConfiguration, TestServer target) {
    super(target.getMccRange(), target.getRawUrl(), target.getServerCount(), target.getCountryCode());
    this.config = stConfiguration;
    // Computed once, after config is set because getBaseUrl reads it; later setBaseUrl calls, such
    // as from syncServer, leave it unchanged.
    this.speedTestUrl = getBaseUrl() + "/testfolder/ds3jhgs7.php";
  }

  public String getBaseUrl() {
    if (this.config.isUlCustEnabled()) {
      String customUlUrl = this.config.getUlCustUrl();
      return customUlUrl;
    }
    String targetBaseUrl = this.targetBaseUrl;
    return targetBaseUrl;
  }

  public final String getTestFileUrl(int i) {
    // The index wraps over the four paths, so 5 gives the second; it expects a non-negative index.
    return getBaseUrl() + testFiles[i % testFiles.length];
  }

  public final String getSpeedTestUrl() {
    return this.speedTestUrl;
  }

  public UplinkServer() {
    this(new SpeedTestConfig(), new TestServer());
  }

  public static final class Companion {
    private Companion() {
    }

    public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }
}
