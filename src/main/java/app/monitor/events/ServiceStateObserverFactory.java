/*
 * Wraps CallStateObserver construction as a Kotlin Function1 that takes a TelephonyAccess.
 */
package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a CallStateObserver. createCallObservable uses it below SDK 31.
 */
final class ServiceStateObserverFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * Holds no state, so a single shared instance is used.
     */
    public static final ServiceStateObserverFactory INSTANCE = new ServiceStateObserverFactory();

    ServiceStateObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        // Null input fails before the observer is built.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        return new CallStateObserver(telephonyManager);
    }

    @Override
    public Object invoke(Object obj) {
        // Any argument that is not a TelephonyAccess fails on the cast.
        return create((TelephonyAccess) obj);
    }
}
