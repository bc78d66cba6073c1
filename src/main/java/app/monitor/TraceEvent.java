/*
 * Immutable record of one service trace event that serialize writes as JSON: the event code as
 * "t", the time as "ts", and two more long values as "rt" and "ut".
 */
package app.monitor;

import kotlin.text.StringsKt;
import json.JsonBuilder;
import json.JsonSerializable;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Represents an individual trace event.
 */
public final class TraceEvent implements JsonSerializable {
    private final ServiceTraceLogger.TraceEventType type;
    private final long timestamp;
    /**
     * These fields hold the fourth and fifth constructor arguments; ServiceTraceLogger.writeTrace
     * passes elapsed realtime and uptime seconds.
     */
    private final long rxBytes;
    private final long txBytes;
    private final String extra;
    public static final /* synthetic */ TraceEvent.Companion COMPANION = new TraceEvent.Companion(null);

    public TraceEvent(ServiceTraceLogger.TraceEventType event, long timestamp, long rt, long ut, String extra) {
        this.type = event;
        this.timestamp = timestamp;
        this.rxBytes = rt;
        this.txBytes = ut;
        this.extra = extra;
    }

    @Override
    public void serialize(JsonBuilder message) {
        message.put("t", this.type.getCode())
                .putTimestamp("ts", this.timestamp)
                .putLong("rt", this.rxBytes)
                .putLong("ut", this.txBytes);
        // A blank extra, empty or whitespace only, adds no "xtr" key.
        if (!StringsKt.isBlank(this.extra)) {
            message.putString("xtr", this.extra);
        }
    }

    public static final class Companion {
        private Companion() {}

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

}
