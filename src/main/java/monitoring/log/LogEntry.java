/*
 * A timestamped log line stored as three ExtrasStore entries and written to JSON by serialize,
 * using the same keys it stores them under.
 */
package monitoring.log;

import json.JsonBuilder;
import json.JsonSerializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LogEntry extends ExtrasStore implements JsonSerializable {
    public static final LogEntryCompanion companion = new LogEntryCompanion(null);


    /**
     * The second argument is stored and serialized as "message" and the third as "extras";
     * SpeedTestLog passes -1 as the timestamp for its capacity marker.
     */
    public LogEntry(long j, String str, String str2) {
        super();
        Intrinsics.checkNotNullParameter(str, "category");
        Intrinsics.checkNotNullParameter(str2, "message");
        this.putExtra("timestamp", j);
        this.putExtra("message", str);
        this.putExtra("extras", str2);
    }

    @Override // json.JsonSerializable
    public void serialize(JsonBuilder jsonBuilder) {
        Intrinsics.checkNotNullParameter(jsonBuilder, "message");
        jsonBuilder.putTimestamp("timestamp", getTimestamp()).putString("message", getMessage()).putString("extras", getExtras());
    }

    public final String getExtras() {
        return (String) this.getExtra("extras", "");
    }

    public final String getMessage() {
        return (String) this.getExtra("message", "");
    }

    public final long getTimestamp() {
        // Returns -1 when no timestamp is stored.
        return ((Number) this.getExtra("timestamp", -1L)).longValue();
    }

    public static final class LogEntryCompanion {

        public LogEntryCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private LogEntryCompanion() {
        }
    }

}
