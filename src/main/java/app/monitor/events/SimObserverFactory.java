/*
 * Exposes ServiceStateObserver construction in the Function1 form that createObserver expects.
 */
package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a ServiceStateObserver. createServiceStateObservable uses it from SDK 31.
 */
final class SimObserverFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * One shared instance, since the class holds no state.
     */
    public static final SimObserverFactory INSTANCE = new SimObserverFactory();

    SimObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        // Rejects a null TelephonyAccess, naming the parameter.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        return new ServiceStateObserver(telephonyManager);
    }

    @Override
    public Object invoke(Object obj) {
        // Casts and delegates; a wrong argument type throws ClassCastException.
        return create((TelephonyAccess) obj);
    }
}
