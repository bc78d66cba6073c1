package config;

import com.tm.util.DebugLog;

import org.json.JSONObject;

import app.config.ConfigBase;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Holds the remote feature flags and location-request modes. The constructor sets the defaults,
 * and apply() overwrites only the keys a payload carries.
 */
public final class RemoteConfig extends ConfigBase {
  public static final Companion Companion = new Companion(null);
  private boolean appsBgTput;
  private boolean appsCleanup;
  private boolean appsInstalled;
  private boolean appsMobile;
  private boolean appsUsage;
  private boolean appsWifi;
  private boolean batteryTrace;
  private boolean calls;
  private int conntestMode;
  private boolean connTestMobile;
  private boolean connTestRoam;
  private boolean connTestWifi;
  private boolean dataCell;
  private boolean displayGeneral;
  private boolean extData;
  private boolean feedbackApp;
  private int fsLossMode;
  private int incallMode;
  private boolean journey;
  private boolean journeyCellularMobility;
  private boolean locationCell;
  private boolean locationGps;
  private boolean locationWifi;
  private boolean logServer;
  private boolean messageUploadInRoaming;
  private int postcallMode;
  private boolean ratTrace;
  private boolean speedtestAuto;
  private int speedtestMode;
  private boolean storageUser;
  private boolean tmsTrace;
  private boolean totalMobile;
  private boolean totalWifi;
  private boolean traceroute;
  private boolean unusedFlag;
  private boolean userId;
  private boolean wifiBssid;
  private boolean wifiMobility;
  private boolean wifiSsid;
  private boolean wifiSsidStore;

  /**
   * Empty holder. The marker-taking constructor ignores its argument and only delegates to the
   * private one.
   */
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * Flags not listed here start false. The mode fields start at 0, which the has*Mode() checks
   * read as "no mode", except speedtestMode, which starts at 3. Since apply() never assigns
   * unusedFlag, it keeps the true set here.
   */
  public RemoteConfig() {
    this.totalWifi = true;
    this.totalMobile = true;
    this.appsWifi = true;
    this.appsMobile = true;
    this.dataCell = true;
    this.appsUsage = true;
    this.appsInstalled = true;
    this.appsBgTput = true;
    this.calls = true;
    this.connTestWifi = true;
    this.connTestMobile = true;
    this.locationCell = true;
    this.locationWifi = true;
    this.locationGps = true;
    this.unusedFlag = true;
    this.speedtestMode = 3;
    this.wifiBssid = true;
    this.wifiSsidStore = true;
    this.displayGeneral = true;
    this.feedbackApp = true;
    this.journey = true;
    this.journeyCellularMobility = true;
    this.wifiMobility = true;
    this.batteryTrace = true;
    this.ratTrace = true;
    this.tmsTrace = true;
    this.storageUser = true;
    this.userId = true;
  }

  public final int getConntestMode() {
    return this.conntestMode;
  }

  public final int getFsLossMode() {
    return this.fsLossMode;
  }

  public final int getIncallMode() {
    return this.incallMode;
  }

  public final int getPostcallMode() {
    return this.postcallMode;
  }

  /**
   * This mode has no has* check, because it defaults to 3 rather than 0.
   */
  public final int getSpeedtestMode() {
    return this.speedtestMode;
  }

  /**
   * A value of 0 counts as unset, whether it is the default or was received.
   */
  public final boolean hasConntestMode() {
    return this.conntestMode != 0;
  }

  public final boolean hasFsLossMode() {
    return this.fsLossMode != 0;
  }

  public final boolean hasIncallMode() {
    return this.incallMode != 0;
  }

  public final boolean hasPostcallMode() {
    return this.postcallMode != 0;
  }

  public final boolean isAppsBgTput() {
    return this.appsBgTput;
  }

  public final boolean isAppsCleanup() {
    return this.appsCleanup;
  }

  public final boolean isAppsMobile() {
    return this.appsMobile;
  }

  public final boolean isAppsUsage() {
    return this.appsUsage;
  }

  public final boolean isAppsWifi() {
    return this.appsWifi;
  }

  public final boolean isBatteryTrace() {
    return this.batteryTrace;
  }

  public final boolean isCalls() {
    return this.calls;
  }

  public final boolean isConnTestMobile() {
    return this.connTestMobile;
  }

  public final boolean isConnTestRoam() {
    return this.connTestRoam;
  }

  public final boolean isConnTestWifi() {
    return this.connTestWifi;
  }

  public final boolean isDataCell() {
    return this.dataCell;
  }

  public final boolean isDisplayGeneral() {
    return this.displayGeneral;
  }

  public final boolean isExtData() {
    return this.extData;
  }

  public final boolean isFeedbackApp() {
    return this.feedbackApp;
  }

  public final boolean isJourney() {
    return this.journey;
  }

  public final boolean isJourneyCellularMobility() {
    return this.journeyCellularMobility;
  }

  public final boolean isLocationCell() {
    return this.locationCell;
  }

  public final boolean isLocationGps() {
    return this.locationGps;
  }

  public final boolean isLocationWifi() {
    return this.locationWifi;
  }

  public final boolean isLogServer() {
    return this.logServer;
  }

  public final boolean isMessageUploadInRoaming() {
    return this.messageUploadInRoaming;
  }

  public final boolean isRatTrace() {
    return this.ratTrace;
  }

  public final boolean isSpeedtestAuto() {
    return this.speedtestAuto;
  }

  public final boolean isStorageUser() {
    return this.storageUser;
  }

  public final boolean isTmsTrace() {
    return this.tmsTrace;
  }

  public final boolean isTotalMobile() {
    return this.totalMobile;
  }

  public final boolean isTotalWifi() {
    return this.totalWifi;
  }

  public final boolean isTraceroute() {
    return this.traceroute;
  }

  public final boolean isUnusedFlag() {
    return this.unusedFlag;
  }

  public final boolean isUserId() {
    return this.userId;
  }

  public final boolean isWifiBssid() {
    return this.wifiBssid;
  }

  public final boolean isWifiMobility() {
    return this.wifiMobility;
  }

  public final boolean isWifiSsid() {
    return this.wifiSsid;
  }

  public final boolean isWifiSsidStore() {
    return this.wifiSsidStore;
  }

  /**
   * Overlays the payload onto the current values. A key that is absent leaves its field as it was,
   * so values from an earlier apply() or the constructor persist. A null or empty object changes
   * nothing.
   */
  public void apply(JSONObject json) {
    try {
      if (json != null) {
        // An empty object returns before any key is examined.
        if (!(json.length() > 0)) {
          return;
        }
        // Keys are read one at a time in this order. If one read throws, the fields assigned
        // before it keep their new values and every later key is skipped. Reordering therefore
        // changes which values survive a bad payload.
        if (json.has("flag.log.server")) {
          this.logServer = optFlag(json, "flag.log.server");
        }
        if (json.has("flag.data.total.wifi")) {
          this.totalWifi = optFlag(json, "flag.data.total.wifi");
        }
        if (json.has("flag.data.total.mobile")) {
          this.totalMobile = optFlag(json, "flag.data.total.mobile");
        }
        if (json.has("flag.data.apps.wifi")) {
          this.appsWifi = optFlag(json, "flag.data.apps.wifi");
        }
        if (json.has("flag.data.apps.mobile")) {
          this.appsMobile = optFlag(json, "flag.data.apps.mobile");
        }
        if (json.has("flag.data.apps.cleanup")) {
          this.appsCleanup = optFlag(json, "flag.data.apps.cleanup");
        }
        if (json.has("flag.data.cell")) {
          this.dataCell = optFlag(json, "flag.data.cell");
        }
        if (json.has("flag.apps.usage")) {
          this.appsUsage = optFlag(json, "flag.apps.usage");
        }
        if (json.has("flag.apps.installed")) {
          this.appsInstalled = optFlag(json, "flag.apps.installed");
        }
        if (json.has("flag.apps.bgtput")) {
          this.appsBgTput = optFlag(json, "flag.apps.bgtput");
        }
        if (json.has("flag.conntest.wifi")) {
          this.connTestWifi = optFlag(json, "flag.conntest.wifi");
        }
        if (json.has("flag.conntest.mobile")) {
          this.connTestMobile = optFlag(json, "flag.conntest.mobile");
        }
        if (json.has("flag.conntest.roam")) {
          this.connTestRoam = optFlag(json, "flag.conntest.roam");
        }
        if (json.has("flag.messageupload.inroaming")) {
          this.messageUploadInRoaming = optFlag(json, "flag.messageupload.inroaming");
        }
        if (json.has("flag.calls")) {
          this.calls = optFlag(json, "flag.calls");
        }
        if (json.has("flag.location.cell")) {
          this.locationCell = optFlag(json, "flag.location.cell");
        }
        if (json.has("flag.location.wifi")) {
          this.locationWifi = optFlag(json, "flag.location.wifi");
        }
        if (json.has("flag.location.gps")) {
          this.locationGps = optFlag(json, "flag.location.gps");
        }
        if (json.has("mode.location.req.speedtest")) {
          // getInt throws when the value cannot be read as an int. That exception ends the whole
          // apply(), not just this key.
          this.speedtestMode = json.getInt("mode.location.req.speedtest");
        }
        if (json.has("mode.location.req.conntest")) {
          this.conntestMode = json.getInt("mode.location.req.conntest");
        }
        if (json.has("mode.location.req.postcall")) {
          this.postcallMode = json.getInt("mode.location.req.postcall");
        }
        if (json.has("mode.location.req.incall")) {
          this.incallMode = json.getInt("mode.location.req.incall");
        }
        if (json.has("mode.location.req.fsloss")) {
          this.fsLossMode = json.getInt("mode.location.req.fsloss");
        }
        if (json.has("flag.wifi.bssid")) {
          this.wifiBssid = optFlag(json, "flag.wifi.bssid");
        }
        if (json.has("flag.wifi.ssid")) {
          this.wifiSsid = optFlag(json, "flag.wifi.ssid");
        }
        if (json.has("flag.wifi.ssid.store")) {
          this.wifiSsidStore = optFlag(json, "flag.wifi.ssid.store");
        }
        if (json.has("flag.display.general")) {
          this.displayGeneral = optFlag(json, "flag.display.general");
        }
        if (json.has("flag.feedback.app")) {
          this.feedbackApp = optFlag(json, "flag.feedback.app");
        }
        if (json.has("flag.journey")) {
          this.journey = optFlag(json, "flag.journey");
        }
        if (json.has("flag.journey.cellular.mobility")) {
          this.journeyCellularMobility = optFlag(json, "flag.journey.cellular.mobility");
        }
        if (json.has("flag.wifi.mobility")) {
          this.wifiMobility = optFlag(json, "flag.wifi.mobility");
        }
        if (json.has("flag.batterytrace")) {
          this.batteryTrace = optFlag(json, "flag.batterytrace");
        }
        if (json.has("flag.rattrace")) {
          this.ratTrace = optFlag(json, "flag.rattrace");
        }
        if (json.has("flag.tmstrace")) {
          this.tmsTrace = optFlag(json, "flag.tmstrace");
        }
        if (json.has("flag.ext.data")) {
          this.extData = optFlag(json, "flag.ext.data");
        }
        if (json.has("flag.speedtest.auto")) {
          this.speedtestAuto = optFlag(json, "flag.speedtest.auto");
        }
        if (json.has("flag.traceroute")) {
          this.traceroute = optFlag(json, "flag.traceroute");
        }
        if (json.has("flag.storage.user")) {
          this.storageUser = optFlag(json, "flag.storage.user");
        }
        if (json.has("flag.user.id")) {
          this.userId = optFlag(json, "flag.user.id");
        }
      }
    } catch (Exception e) {
      // The error is logged and swallowed, so callers never see a failed apply(). The object is
      // left partly updated.
      DebugLog.logError(RemoteConfig.class.getName(), e);
    }
  }
}
