/*
 * Stores one API-call log event as keyed extras in ExtrasStore: the constructor writes five
 * "event.*" keys, the getters read them back with defaults, and serialize writes them to a
 * JsonBuilder. The type is kept as its string value, and EventType maps that string back to a
 * constant.
 */
package monitoring.log;

import kotlin.text.StringsKt;

import json.JsonBuilder;
import json.JsonSerializable;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ApiLogEvent extends ExtrasStore implements JsonSerializable {
    public static final LogEventCompanion companion = new LogEventCompanion(null);



    /**
     * The type is stored as its string value, not as the enum, so getType must parse it back
     * through fromValue.
     */
    public ApiLogEvent(EventType n, long n2, String s, String s2, long n3) {
        super();
        Intrinsics.checkNotNullParameter(n, "type");
        Intrinsics.checkNotNullParameter(s, "category");
        Intrinsics.checkNotNullParameter(s2, "message");
        this.putExtra("event.type", n.getValue());
        this.putExtra("event.timestamp", n2);
        this.putExtra("event.category", s);
        this.putExtra("event.message", s2);
        this.putExtra("event.duration", n3);
    }

    @Override // json.JsonSerializable
    public void serialize(JsonBuilder jsonBuilder) {
        Intrinsics.checkNotNullParameter(jsonBuilder, "message");
        // toString on the type returns the same string value, such as "api", so the JSON carries
        // that value rather than the constant name.
        jsonBuilder.putTimestamp("event.timestamp", getTimestamp()).putString("event.category", getCategory()).putString("event.type", getType().toString()).putString("event.message", getMessage()).putLong("event.duration", getDuration());
    }

    public final String getCategory() {
        return (String) this.getExtra("event.category", "");
    }

    public final long getDuration() {
        return ((Number) this.getExtra("event.duration", 0L)).longValue();
    }

    public final String getMessage() {
        return (String) this.getExtra("event.message", "");
    }

    public final long getTimestamp() {
        // -1 marks a missing timestamp.
        return ((Number) this.getExtra("event.timestamp", -1L)).longValue();
    }

    public final EventType getType() {
        return EventType.companion.fromValue((String) this.getExtra("event.type", ""));
    }

    public enum EventType {
        UNSPECIFIED("unspecified"),
        API_CALL("api");

        private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
        public static final Companion companion = new Companion(null);
        private final String value;

        public static final class Companion {

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Matches ignoring case, so "API" or "api" both give API_CALL; any string that matches
             * no value gives UNSPECIFIED.
             */
            public final EventType fromValue(String type) {
                for (EventType eventType : EventType.values()) {
                    if (StringsKt.equals(eventType.getValue(), type, true)) {
                        return eventType;
                    }
                }
                return UNSPECIFIED;
            }

            private Companion() {
            }
        }

        EventType(String str2) {
            this.value = str2;
        }

        public final String getValue() {
            return value;
        }

        /**
         * Returns the string value, not the constant name: API_CALL prints as "api".
         */
        @Override
        public String toString() {
            return value;
        }
    }

    public static final class LogEventCompanion {

        public LogEventCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private LogEventCompanion() {
        }
    }
}
