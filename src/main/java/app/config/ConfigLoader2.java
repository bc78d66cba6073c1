/*
 * Merges a JSON object into a CoreConfig key by key and returns the same config it filled. Four
 * section keys pass their nested object to the matching sub-config's own parser. Keys listed in
 * CoreConfig.DEFAULTS are read with the JSON getter that matches their registered ValueType and
 * stored with put. Keys starting with "header." are skipped quietly, and any other key is logged
 * as unknown. Each key is handled inside its own try block, so a malformed value is logged and
 * skipped while the remaining keys are still applied.
 */
package app.config;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DataCodec;
import com.tm.util.SdkInitializer;
import config.RemoteConfig;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import latency.LatencyConfig;
import app.measurement.SpeedTestConfig;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigLoader2 {

    public static final Companion INSTANCE = new Companion(null);

    /**
     * Kotlin default-argument bridge. When bit 2 of the mask is set, the config argument counts as
     * omitted and a fresh CoreConfig is filled instead. For example, mask 2 replaces the passed
     * config with a new one, while mask 0 keeps the caller's.
     */
    public static CoreConfig applyJson$default(ConfigLoader2 configLoader2, JSONObject jSONObject, CoreConfig coreConfig, int i, Object obj) {
        if ((i & 2) != 0) {
            coreConfig = new CoreConfig();
        }
        return configLoader2.applyJson(jSONObject, coreConfig);
    }

    /**
     * Looks up the key's registered type and picks the matching JSONObject getter. If the getter
     * fails, for example on an uncoercible value, it throws JSONException up to the catch in
     * applyJson, and the stored value stays unchanged.
     */
    private final void applyValue(String str, CoreConfig coreConfig, JSONObject jSONObject) throws JSONException {
        CoreConfig.ValueType valueType = (CoreConfig.ValueType) CoreConfig.DEFAULTS.get(str);
        if (valueType != null) {
            switch (valueType) {
                case STRING:
                    coreConfig.put(str, jSONObject.getString(str));
                    return;
                case BOOLEAN:
                    // Booleans arrive as numbers: 0 stores false, and any other int, such as 1 or
                    // 2, stores true. A JSON true or false literal makes getInt throw, so that
                    // value is logged and not stored.
                    coreConfig.put(str, jSONObject.getInt(str) != 0);
                    return;
                case INT:
                    coreConfig.put(str, jSONObject.getInt(str));
                    return;
                case LONG:
                    coreConfig.put(str, jSONObject.getLong(str));
                    return;
                case DOUBLE:
                    coreConfig.put(str, jSONObject.getDouble(str));
                    return;
                case STRING_ARRAY:
                    // A null result from optStringArray leaves any earlier value for this key in
                    // place.
                    String[] arrOptStringArray = DataCodec.optStringArray(jSONObject, str, null);
                    if (arrOptStringArray != null) {
                        coreConfig.put(str, arrOptStringArray);
                        return;
                    }
                    return;
            }
        }
        // Reached only when the key has no registered type, because every case above returns.
        SdkInitializer.SdkLog.log(SdkInitializer.SdkLog.LogCategory.CONFIGURATION, "Found unknown data type in config: " + valueType + '.');
    }

    /**
     * Both arguments must be non-null. The passed config is modified in place and also returned,
     * so callers may ignore the return value.
     */
    public final CoreConfig applyJson(JSONObject jSONObject, CoreConfig coreConfig) {
        Intrinsics.checkNotNullParameter(jSONObject, "json");
        Intrinsics.checkNotNullParameter(coreConfig, "tmConfiguration");
        Iterator<String> itKeys = jSONObject.keys();
        while (itKeys.hasNext()) {
            String next = itKeys.next();
            try {
                // The section value must be a JSON object. For anything else getJSONObject throws,
                // and the catch below skips the section.
                if (Intrinsics.areEqual(next, "core.permissions")) {
                    JSONObject jSONObject2 = jSONObject.getJSONObject(next);
                    RemoteConfig permissions = coreConfig.getPermissions();
                    permissions.apply(jSONObject2);
                } else if (Intrinsics.areEqual(next, "core.st.config")) {
                    JSONObject jSONObject3 = jSONObject.getJSONObject(next);
                    SpeedTestConfig stConfig = coreConfig.getStConfig();
                    stConfig.loadFromJson(jSONObject3);
                } else if (Intrinsics.areEqual(next, "core.latency")) {
                    JSONObject jSONObject4 = jSONObject.getJSONObject(next);
                    LatencyConfig latency = coreConfig.getLatency();
                    latency.parseJson(jSONObject4);
                } else if (Intrinsics.areEqual(next, "core.traceroute")) {
                    JSONObject jSONObject5 = jSONObject.getJSONObject(next);
                    TraceRouteConfig traceRoute = coreConfig.getTraceRoute();
                    traceRoute.applyJson(jSONObject5);
                } else if (CoreConfig.DEFAULTS.containsKey(next)) {
                    Intrinsics.checkNotNull(next);
                    applyValue(next, coreConfig, jSONObject);
                } else {
                    Intrinsics.checkNotNull(next);
                    // Case-sensitive prefix check, because ignoreCase is false.
                    if (!kotlin.text.StringsKt.startsWith(next, "header.", false)) {
                        SdkInitializer.SdkLog.log(SdkInitializer.SdkLog.LogCategory.CONFIGURATION, "Found unknown key: " + next + '.');
                    }
                }
            } catch (Exception e) {
                // The catch is per key, so the loop carries on with the next key after a failure.
                RoMonitor.logException(e);
            }
        }
        return coreConfig;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
