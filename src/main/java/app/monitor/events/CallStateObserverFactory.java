/*
 * Wraps DataActivityMonitor construction as a one-argument Kotlin function that createObserver can
 * apply to each TelephonyAccess.
 */
package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a DataActivityMonitor. createDataActivityObservable uses it from SDK 31, one per subscription on
 * multi-SIM devices.
 */
final class CallStateObserverFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * The class holds no state, so one shared instance serves every call.
     */
    public static final CallStateObserverFactory INSTANCE = new CallStateObserverFactory();

    CallStateObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        // A null TelephonyAccess fails here, naming the parameter, before any monitor is built.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        return new DataActivityMonitor(telephonyManager);
    }

    @Override
    public Object invoke(Object obj) {
        // The unchecked cast throws ClassCastException for any argument that is not a
        // TelephonyAccess.
        return create((TelephonyAccess) obj);
    }
}
