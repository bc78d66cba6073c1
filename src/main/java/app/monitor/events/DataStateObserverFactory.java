/*
 * Provides DataStateMonitor construction in the one-argument function form that createObserver
 * applies to a TelephonyAccess.
 */
package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a DataStateMonitor. createDataConnectionObservable uses it below SDK 31, where TelephonyCallback
 * is unavailable.
 */
final class DataStateObserverFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * Stateless singleton shared by every caller.
     */
    public static final DataStateObserverFactory INSTANCE = new DataStateObserverFactory();

    DataStateObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        // Null input fails here, naming the parameter.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        return new DataStateMonitor(telephonyManager);
    }

    @Override
    public Object invoke(Object obj) {
        // Any argument that is not a TelephonyAccess fails on the cast.
        return create((TelephonyAccess) obj);
    }
}
