/*
 * Holds latency-scan settings read from a JSON config object: an on/off flag, three target hosts,
 * the name of a service whose DNS lookup gives the ISP host, and a trigger interval. parseJson
 * updates only the keys that are present, so absent keys keep their current values, starting from
 * the field defaults. libVersion is not read from JSON; it is filled in through setLibVersion with
 * the running test library's version.
 */
package latency;

import app.config.ConfigBase;

import com.tm.monitoring.RoMonitor;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class LatencyConfig extends ConfigBase {
    public static final Companion Companion = new Companion(null);

    private boolean enabled;

    private String lanTarget = "";

    private String ispTarget = "";

    private String wwwTarget = "";

    private String ispResolverService = "";

    /**
     * Stays at 240 minutes when the config never supplies the interval key.
     */
    private int intervalMinutes = 240;

    private String libVersion = "";

    public final String getIspResolverService() {
        return this.ispResolverService;
    }

    public final String getLibVersion() {
        return this.libVersion;
    }

    public final String getWwwTarget() {
        return this.wwwTarget;
    }

    public final String getIspTarget() {
        return this.ispTarget;
    }

    public final String getLanTarget() {
        return this.lanTarget;
    }

    public final int getIntervalMinutes() {
        return this.intervalMinutes;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * LatencyScanManager calls this with the test library's version, so the version appears in
     * each report's config section.
     */
    public final void setLibVersion(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.libVersion = str;
    }


    /**
     * A null object leaves every field unchanged. Keys are read one after another inside one try
     * block, so an exception on one key is logged and skips every key after it, while fields
     * already assigned keep their new values.
     */
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            if (json.has("enabled")) {
                this.enabled = optFlag(json, "enabled");
            }
            if (json.has("target.lan")) {
                String string = json.getString("target.lan");
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                this.lanTarget = string;
            }
            if (json.has("target.isp")) {
                String string2 = json.getString("target.isp");
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                this.ispTarget = string2;
            }
            if (json.has("target.www")) {
                String string3 = json.getString("target.www");
                Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                this.wwwTarget = string3;
            }
            if (json.has("target.isp.resolver.service")) {
                String string4 = json.getString("target.isp.resolver.service");
                Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
                this.ispResolverService = string4;
            }
            if (json.has("trigger.interval.minutes")) {
                // optInt returns 240 when the value cannot be read as an int, so a malformed
                // interval restores the default instead of failing.
                this.intervalMinutes = json.optInt("trigger.interval.minutes", 240);
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
