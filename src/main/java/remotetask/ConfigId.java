/*
 * Holds a single long config id that Companion.fromJson reads from a JSON object. Any missing or
 * non-positive value is normalized to -1, so callers see either a positive id or -1.
 */
package remotetask;

import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ConfigId {
    public static final Companion Companion = new Companion(null);
    private long configId;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ConfigId fromJson(JSONObject jsonObject) {
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            // Mask 1 starts the id at -1, and the id is overwritten only when the key exists.
            ConfigId configId = new ConfigId(0L, 1, null);
            if (jsonObject.has("configId")) {
                configId.setConfigId(jsonObject.optLong("configId", 0L));
            }

            // Also catches a present key whose value optLong cannot read as a number, since that
            // yields the 0 default; for example {"configId": 0} gives -1 and {"configId": 42}
            // keeps 42.
            if (configId.getConfigId() <= 0L) {
                configId = new ConfigId(-1L);
            }
            return configId;
        }
    }

    public ConfigId(long configId) {
        this.configId = configId;
    }

    // Uses -1 as the config id when bit 1 of mask is set.
    public ConfigId(long configId, int mask, DefaultConstructorMarker marker) {
        this(((mask & 1) != 0) ? -1 : configId);
    }

    public final long getConfigId() {
        return this.configId;
    }

    public final void setConfigId(long data) {
        this.configId = data;
    }
}
