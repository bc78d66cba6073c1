/*
 * Persists speed-test bookkeeping: daily test counters for mobile and for Wi-Fi, the time of the
 * last speed test, and the last measured downlink speed with its timestamp. Each value is a
 * PreferenceProperty. The two counters default to Integer 0 and are stored as ints, and the other
 * three default to 0L and are stored as longs. Each getter casts the boxed result back to int or
 * long, so a default's type must match its getter's cast, or the cast throws ClassCastException.
 * Nothing in this class resets the daily counters; callers write them through the setters.
 */
package app.store;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference1Impl;

public final class SpeedTestStore {

    /**
     * Entries 0 to 4 follow the order of the five accessor pairs below.
     */
    static final kotlin.reflect.KProperty[] $$delegatedProperties = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(SpeedTestStore.class, "dailySpeedTestCounterMobile", "getDailySpeedTestCounterMobile()I", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(SpeedTestStore.class, "dailySpeedTestCounterWifi", "getDailySpeedTestCounterWifi()I", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(SpeedTestStore.class, "speedTestTs", "getSpeedTestTs()J", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(SpeedTestStore.class, "lastMeasuredDownlinkSpeed", "getLastMeasuredDownlinkSpeed()J", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(SpeedTestStore.class, "lastMeasuredDownlinkSpeedTs", "getLastMeasuredDownlinkSpeedTs()J", 0))};

    public static final SpeedTestStore INSTANCE = new SpeedTestStore();

    /**
     * The Integer default makes this an int key read with getInt, which matches the (int) cast in
     * its getter.
     */
    private static final PreferenceProperty dailySpeedTestCounterMobilePref =
            new PreferenceProperty("KEY_SPEEDTEST_NUM_MOBILE", 0);

    private static final PreferenceProperty dailySpeedTestCounterWifiPref =
            new PreferenceProperty("KEY_SPEEDTEST_NUM_WIFI", 0);

    /**
     * The 0L default makes this a long key; the setter's long argument is boxed to a Long, so
     * writes use putLong, which matches the reads.
     */
    private static final PreferenceProperty speedTestTsPref =
            new PreferenceProperty("KEY_SPEEDTEST_TS", 0L);

    private static final PreferenceProperty lastDownlinkSpeedPref =
            new PreferenceProperty("KEY_LAST_ST_DL", 0L);

    private static final PreferenceProperty lastDownlinkSpeedTsPref =
            new PreferenceProperty("KEY_LAST_ST_DL_TS", 0L);

    private SpeedTestStore() {}

    public final int getDailySpeedTestCounterMobile2() {
        return (int) dailySpeedTestCounterMobilePref.getValue((Object) this, $$delegatedProperties[0]);
    }

    /**
     * The int argument is boxed to an Integer, so writeValue chooses putInt, the same type that
     * reads expect.
     */
    public final void setDailySpeedTestCounterMobile(int i) {
        dailySpeedTestCounterMobilePref.setValue((Object) this, $$delegatedProperties[0], i);
    }

    public final int getDailySpeedTestCounterWifi2() {
        return (int) dailySpeedTestCounterWifiPref.getValue((Object) this, $$delegatedProperties[1]);
    }

    public final void setDailySpeedTestCounterWifi(int i) {
        dailySpeedTestCounterWifiPref.setValue((Object) this, $$delegatedProperties[1], i);
    }

    /**
     * Returns 0 until setSpeedTestTs has been called.
     */
    public final long getSpeedTestTs2() {
        return (long) speedTestTsPref.getValue((Object) this, $$delegatedProperties[2]);
    }

    public final void setSpeedTestTs(long j) {
        speedTestTsPref.setValue((Object) this, $$delegatedProperties[2], j);
    }

    /**
     * The speed and its timestamp are separate keys, and each setter writes only its own.
     */
    public final long getLastMeasuredDownlinkSpeed2() {
        return (long) lastDownlinkSpeedPref.getValue((Object) this, $$delegatedProperties[3]);
    }

    public final void setLastMeasuredDownlinkSpeed(long j) {
        lastDownlinkSpeedPref.setValue((Object) this, $$delegatedProperties[3], j);
    }

    public final long getLastMeasuredDownlinkSpeedTs2() {
        return (long) lastDownlinkSpeedTsPref.getValue((Object) this, $$delegatedProperties[4]);
    }

    public final void setLastMeasuredDownlinkSpeedTs(long j) {
        lastDownlinkSpeedTsPref.setValue((Object) this, $$delegatedProperties[4], j);
    }
}
