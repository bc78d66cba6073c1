/*
 * Exposes DataConnectionObserver construction as a one-argument Kotlin function for
 * createObserver.
 */
package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a DataConnectionObserver. createPreciseDataObservable uses it from SDK 31, once per
 * subscription on multi-SIM devices.
 */
final class PhysicalChannelObserverFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * Stateless singleton shared by every caller.
     */
    public static final PhysicalChannelObserverFactory INSTANCE = new PhysicalChannelObserverFactory();

    PhysicalChannelObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        // Rejects a null TelephonyAccess, naming the parameter.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        return new DataConnectionObserver(telephonyManager);
    }

    @Override
    public Object invoke(Object obj) {
        // Casts and delegates to create; a wrong argument type throws ClassCastException.
        return create((TelephonyAccess) obj);
    }
}
