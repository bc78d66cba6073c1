/*
 * Traceroute settings with built-in defaults: no URLs, a 30 second timeout, ICMP on, and a 600
 * minute trigger interval. applyJson overwrites only the fields whose keys are present. Any
 * failure is logged, and the fields set before it are kept. CoreConfig owns one instance, which
 * ConfigLoader2 fills from the "core.traceroute" section.
 */
package app.config;

import com.tm.monitoring.RoMonitor;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TraceRouteConfig extends ConfigBase {

    public static final Companion INSTANCE = new Companion(null);

    /**
     * Starts as an empty immutable list, so callers must not add to it; applyJson and setUrls
     * replace the whole list.
     */
    private List urls = kotlin.collections.CollectionsKt.emptyList();
    private int timeoutSecs = 30;
    private boolean icmpEnabled = true;

    /**
     * Changed only by applyJson in this class, since it has no setter.
     */
    private int triggerIntervalMinutes = 600;

    public final int getTimeoutSecs() {
        return this.timeoutSecs;
    }

    public final List getUrls() {
        return this.urls;
    }

    public final int getTriggerIntervalMinutes() {
        return this.triggerIntervalMinutes;
    }

    public final boolean isIcmpEnabled() {
        return this.icmpEnabled;
    }

    public final void setTimeoutSecs(int i) {
        this.timeoutSecs = i;
    }

    public final void setUrls(List list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.urls = list;
    }

    /**
     * A null section is ignored. Fields are applied in order, so a bad "timeout.secs" value leaves
     * the new URLs and trigger interval applied but ICMP unchanged. For example, {"timeout.secs":
     * 10} changes only the timeout.
     */
    public void applyJson(JSONObject jSONObject) {
        if (jSONObject == null) {
            return;
        }
        try {
            if (jSONObject.has("urls")) {
                JSONArray jSONArray = jSONObject.getJSONArray("urls");
                int length = jSONArray.length();
                List arrayList = new ArrayList(length);
                for (int i = 0; i < length; i++) {
                    arrayList.add(jSONArray.getString(i));
                }
                // The list is swapped in only after every element has been read, so a non-string
                // entry that fails getString keeps the previous list.
                this.urls = arrayList;
            }
            if (jSONObject.has("trigger.interval.minutes")) {
                this.triggerIntervalMinutes = jSONObject.getInt("trigger.interval.minutes");
            }
            if (jSONObject.has("timeout.secs")) {
                this.timeoutSecs = jSONObject.getInt("timeout.secs");
            }
            if (jSONObject.has("icmp.enabled")) {
                // Parsed by optFlag, which is inherited from ConfigBase, rather than with
                // getBoolean.
                this.icmpEnabled = optFlag(jSONObject, "icmp.enabled");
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
