/*
 * Wraps ServiceStateForwarder construction as a Kotlin Function1 over a TelephonyAccess.
 */
package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a ServiceStateForwarder. createServiceStateObservable uses it below SDK 31 instead of
 * SimObserverFactory.
 */
final class SimLegacyObserverFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * Stateless singleton shared by all callers.
     */
    public static final SimLegacyObserverFactory INSTANCE = new SimLegacyObserverFactory();

    SimLegacyObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        // Null input fails here before the forwarder is built.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        return new ServiceStateForwarder(telephonyManager);
    }

    @Override
    public Object invoke(Object obj) {
        // An argument that is not a TelephonyAccess fails on this cast.
        return create((TelephonyAccess) obj);
    }
}
