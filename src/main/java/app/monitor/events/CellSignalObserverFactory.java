/*
 * Supplies CellSignalObserver instances through the Function1 interface that createObserver
 * expects.
 */
package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a CellSignalObserver. createDataActivityObservable uses it below SDK 31 instead of
 * CallStateObserverFactory.
 */
final class CellSignalObserverFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * A shared singleton; the class keeps no per-call state.
     */
    public static final CellSignalObserverFactory INSTANCE = new CellSignalObserverFactory();

    CellSignalObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        // Null input is rejected before the observer is constructed.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        return new CellSignalObserver(telephonyManager);
    }

    @Override
    public Object invoke(Object obj) {
        // An argument that is not a TelephonyAccess fails on this cast.
        return create((TelephonyAccess) obj);
    }
}
