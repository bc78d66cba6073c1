/*
 * Collects LogEntry items up to a fixed limit and serializes them as
 * {"SpeedTestLog":{"v":1,"e":[...]}}. add refuses entries once the limit is reached and adds a
 * marker entry when the list fills.
 */
package monitoring.log;

import json.JsonBuilder;
import json.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SpeedTestLog implements JsonSerializable {
    public static final SpeedTestCompanion companion = new SpeedTestCompanion(null);
    private static final int maxEntries = 1100;
    /**
     * Initial capacity is 1100 × 0.65 = 715.
     */
    private List entries = new ArrayList((int) (maxEntries * 0.65d));

    private void checkCapacity() {
        // When add brings the size to 1099, a marker with timestamp -1 takes the last slot, so the
        // list ends at exactly 1100.
        if (this.entries.size() == maxEntries - 1) {
            this.entries.add(new LogEntry(-1, "SpeedTestLog", "Maximum log capacity reached [" + maxEntries + "]"));
        }
    }

    @Override // json.JsonSerializable
    public void serialize(JsonBuilder jsonBuilder) {
        Intrinsics.checkNotNullParameter(jsonBuilder, "message");
        jsonBuilder.putObject("SpeedTestLog", new JsonBuilder().putInt("v", 1).putCollection("e", this.entries));
    }

    public final boolean add(LogEntry logEntry) {
        Intrinsics.checkNotNullParameter(logEntry, "entry");
        // Sizes 0 to 1098 are accepted, so 1099 caller entries fit; after the marker, every add
        // returns false.
        if (this.entries.size() >= maxEntries - 1) {
            return false;
        }
        this.entries.add(logEntry);
        checkCapacity();
        return true;
    }

    public final boolean hasEntries() {
        return !this.entries.isEmpty();
    }

    public static final class SpeedTestCompanion {

        public SpeedTestCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private SpeedTestCompanion() {
        }
    }
}
