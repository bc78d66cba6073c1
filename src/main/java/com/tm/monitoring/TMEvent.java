/*
 * Immutable value that pairs an EventType with an optional Bundle of extra data. Equality and
 * hashing use both fields, so two events match when their types are the same constant and their
 * bundles compare equal. The companion object holds no members.
 */
package com.tm.monitoring;

import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TMEvent {

    private final EventType eventType;

    private final Bundle bundle;

    public TMEvent(EventType eventType, Bundle bundle) {
        // A null event type fails fast here, while a null bundle is allowed.
        Intrinsics.checkNotNullParameter(eventType, "eventType");
        this.eventType = eventType;
        this.bundle = bundle;
    }

    public final Bundle getBundle() {
        return bundle;
    }

    /**
     * Gives the numeric id of the event type: 0 for TIME_EVENT and 1 for REDIALING_EVENT.
     */
    public final int getTypeId() {return eventType.getValue();}

    public final EventType getEventType() {
        return eventType;
    }

    // Default-argument constructor: with bit 2 set the bundle is left null
    public TMEvent(EventType eventType, Bundle bundle, int defaults, DefaultConstructorMarker marker) {
        this(eventType, (defaults & 2) != 0 ? null : bundle);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TMEvent)) {
            return false;
        }
        TMEvent other = (TMEvent) o;
        // Enum constants are singletons, so reference comparison is enough here.
        if (eventType != other.eventType) {
            return false;
        }
        // Intrinsics.areEqual treats two null bundles as equal and otherwise calls equals.
        return Intrinsics.areEqual(bundle, other.bundle);
    }

    @Override
    public int hashCode() {
        int result = eventType.hashCode() * 31;
        // A null bundle adds 0, which keeps hashCode consistent with the null-tolerant equals.
        return result + (bundle == null ? 0 : bundle.hashCode());
    }

    @Override
    public String toString() {
        return "TMEvent(eventType=" + eventType + ", bundle=" + bundle + ")";
    }

    /**
     * Each constant carries a stable integer id that is used in place of ordinal().
     */
    public enum EventType {
        TIME_EVENT(0),
        REDIALING_EVENT(1);

        private final int value;

        EventType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    public static final Companion COMPANION = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
