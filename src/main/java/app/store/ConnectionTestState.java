/*
 * Keeps three connection-test values in shared preferences: a traceroute destination index, the
 * time of the last run and the reason the last run was skipped. Each value goes through its own
 * PreferenceProperty, and the type of that property's default decides how the value is stored. The
 * skip reason is stored as an int code and converted to and from ConnectionState on each access.
 * PreferencesHolder must be initialised before this class is first used, because each
 * PreferenceProperty takes the shared preferences in its constructor.
 */
package app.store;

import app.network2.ConnectionState;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference1Impl;

public final class ConnectionTestState {

    /**
     * Indices 0 to 2 follow the order of the three accessor pairs below, and each accessor passes
     * its own entry.
     */
    static final kotlin.reflect.KProperty[] $$delegatedProperties = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(ConnectionTestState.class, "tracerouteDestinationIndex",
                    "getTracerouteDestinationIndex()I", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(ConnectionTestState.class, "connectionTestLastExecutionTime",
                    "getConnectionTestLastExecutionTime()J", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(ConnectionTestState.class, "_connectionTestLastSkipReason",
                    "get_connectionTestLastSkipReason()I", 0))};

    public static final ConnectionTestState INSTANCE = new ConnectionTestState();

    private static final PreferenceProperty tracerouteIndexPref =
            new PreferenceProperty("KEY_TRACEROUTE_DESTINATION_INDEX", 0);

    /**
     * The default is 0L, a Long, so the value is read and written as a long; a plain 0 would be
     * boxed as an Integer, and the (long) cast in the getter would then throw ClassCastException.
     */
    private static final PreferenceProperty connectionTestLastExecutionTimePref =
            new PreferenceProperty(
                    "CONNTEST_LAST_EXECUTION_TS",
                    0L);

    /**
     * A key that was never written reads back as NONE's code.
     */
    private static final PreferenceProperty _connectionTestLastSkipReasonPref =
            new PreferenceProperty(
                    "CONNTEST_LAST_SKIP_REASON",
                    ConnectionState.NONE.getCode());

    private ConnectionTestState() {}

    public final int getTracerouteDestinationIndex2() {
        return (int) tracerouteIndexPref.getValue((Object) this, $$delegatedProperties[0]);
    }

    public final void setTracerouteDestinationIndex(int i) {
        tracerouteIndexPref.setValue((Object) this, $$delegatedProperties[0], i);
    }

    public final long getConnectionTestLastExecutionTime2() {
        return (long) connectionTestLastExecutionTimePref.getValue((Object) this,
                $$delegatedProperties[1]);
    }

    public final void setConnectionTestLastExecutionTime(long j) {
        connectionTestLastExecutionTimePref.setValue((Object) this, $$delegatedProperties[1], j);
    }

    private final int get_connectionTestLastSkipReason() {
        return (int) _connectionTestLastSkipReasonPref.getValue((Object) this,
                $$delegatedProperties[2]);
    }

    private final void set_connectionTestLastSkipReason(int i) {
        _connectionTestLastSkipReasonPref.setValue((Object) this, $$delegatedProperties[2], i);
    }

    /**
     * The stored int is turned back into a ConnectionState through ConnectionState.lookup.
     */
    public final ConnectionState getConnectionTestLastSkipReason() {
        return ConnectionState.lookup.findByCode(get_connectionTestLastSkipReason());
    }

    /**
     * value must not be null, because getCode is called on it directly.
     */
    public final void setConnectionTestLastSkipReason(ConnectionState value) {
        set_connectionTestLastSkipReason(value.getCode());
    }
}
