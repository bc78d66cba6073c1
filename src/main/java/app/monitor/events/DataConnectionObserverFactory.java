/*
 * Packages DataConnectionMonitor construction as a Kotlin Function1, so createObserver can call it
 * once overall or once per subscription.
 */
package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a DataConnectionMonitor, which needs TelephonyCallback. createDataConnectionObservable uses it
 * only from SDK 31.
 */
final class DataConnectionObserverFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * Stateless, so a single shared instance serves every call.
     */
    public static final DataConnectionObserverFactory INSTANCE = new DataConnectionObserverFactory();

    DataConnectionObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        // Rejects a null TelephonyAccess before the monitor registers anything.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        return new DataConnectionMonitor(telephonyManager);
    }

    @Override
    public Object invoke(Object obj) {
        // Casts the untyped Function1 argument; any other type throws ClassCastException.
        return create((TelephonyAccess) obj);
    }
}
