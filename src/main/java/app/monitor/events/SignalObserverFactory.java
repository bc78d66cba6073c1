/*
 * Provides CellLocationMonitor construction as a one-argument function applied by createObserver.
 */
package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a CellLocationMonitor. createCellLocationObservable uses it from SDK 31, in place of
 * NetworkTypeObserverFactory.
 */
final class SignalObserverFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * One stateless instance serves every call.
     */
    public static final SignalObserverFactory INSTANCE = new SignalObserverFactory();

    SignalObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        // A null TelephonyAccess is rejected here with the parameter name.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        return new CellLocationMonitor(telephonyManager);
    }

    @Override
    public Object invoke(Object obj) {
        // Casts the untyped argument and delegates; a wrong type throws ClassCastException.
        return create((TelephonyAccess) obj);
    }
}
