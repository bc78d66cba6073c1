/*
 * Singleton that exposes four persisted values through typed getters and setters. Each pair reads
 * or writes one PreferenceProperty delegate, passing this object and the matching KProperty from
 * the properties array, and boxes or unboxes the stored value.
 */
package app.selranix;

import kotlin.reflect.KProperty;

import app.store.PreferenceProperty;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference1Impl;

// Persisted state of the zero-rating opt-in and of the last zero-rating check.
public final class SelraNixPreferences {

    /**
     * The keys fix where each value is stored; the defaults are false for the three flags and 0L
     * for the check timestamp.
     */
    private static final kotlin.properties.ReadWriteProperty autoOptInCompletedPref = new PreferenceProperty("AUTO_OPT_IN_COMPLETED", false);
    private static final kotlin.properties.ReadWriteProperty manualNetworkTestOptInPref = new PreferenceProperty("MANUAL_NETWORK_TEST_OPT_IN", false);
    private static final kotlin.properties.ReadWriteProperty lastSelraNixCheckPref = new PreferenceProperty("LAST_ZERO_RATING_CHECK_TS", 0L);
    private static final kotlin.properties.ReadWriteProperty isZeroRatedPref = new PreferenceProperty("IS_ZERO_RATED", false);

    private SelraNixPreferences() {}

    public static final SelraNixPreferences INSTANCE = new SelraNixPreferences();

    public final boolean getAutoOptInCompleted() {
        return (Boolean) autoOptInCompletedPref.getValue(this, properties[0]);
    }

    public final long getLastSelraNixCheckTs() {
        // Read through Number rather than Long, so any boxed numeric value yields a long.
        return ((Number) lastSelraNixCheckPref.getValue(this, properties[2])).longValue();
    }

    public final boolean getManualNetworkTestOptIn() {
        return (Boolean) manualNetworkTestOptInPref.getValue(this, properties[1]);
    }

    public final boolean isZeroRated() {
        // Unboxing throws NullPointerException if the delegate yields null.
        return (Boolean) isZeroRatedPref.getValue(this, properties[3]);
    }

    public final void setAutoOptInCompleted(boolean value) {
        autoOptInCompletedPref.setValue(this, properties[0], value);
    }

    public final void setLastSelraNixCheckTs(long value) {
        lastSelraNixCheckPref.setValue(this, properties[2], value);
    }

    public final void setManualNetworkTestOptIn(boolean value) {
        manualNetworkTestOptInPref.setValue(this, properties[1], value);
    }

    public final void setZeroRated(boolean value) {
        isZeroRatedPref.setValue(this, properties[3], value);
    }

    /**
     * The index order must match the getters and setters: 0 auto opt-in, 1 manual opt-in, 2 check
     * timestamp, 3 zero-rated; a shifted entry would hand a delegate the wrong property. It is
     * declared after INSTANCE, so it is filled only once static initialization reaches it.
     */
    static final KProperty[] properties = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(SelraNixPreferences.class, "autoOptInCompleted", "getAutoOptInCompleted()Z", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(SelraNixPreferences.class, "manualNetworkTestOptIn", "getManualNetworkTestOptIn()Z", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(SelraNixPreferences.class, "lastSelraNixCheckTs", "getLastSelraNixCheckTs()J", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(SelraNixPreferences.class, "isZeroRated", "isZeroRated()Z", 0))};

    public static final int schemaVersion = 8;
}
