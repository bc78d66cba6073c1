/*
 * Provides DataStateObserver construction in the Function1 form that createObserver applies to
 * each TelephonyAccess.
 */
package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a DataStateObserver. createPreciseDataObservable uses it below SDK 31, once per
 * subscription on multi-SIM devices.
 */
final class PhysicalChannelLegacyObserverFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * One stateless instance is enough for every call.
     */
    public static final PhysicalChannelLegacyObserverFactory INSTANCE = new PhysicalChannelLegacyObserverFactory();

    PhysicalChannelLegacyObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        // Null input fails here before the observer is created.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        return new DataStateObserver(telephonyManager);
    }

    @Override
    public Object invoke(Object obj) {
        // Any argument other than a TelephonyAccess fails on this cast.
        return create((TelephonyAccess) obj);
    }
}
