/*
 * Supplies ScreenDisplayInfoMonitor instances through the one-argument function form that
 * createObserver expects.
 */
package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a ScreenDisplayInfoMonitor. createCellInfoObservable uses it below SDK 31 instead of
 * RadioObserverFactory.
 */
final class RadioStateObserverFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * Stateless singleton reused for every subscription.
     */
    public static final RadioStateObserverFactory INSTANCE = new RadioStateObserverFactory();

    RadioStateObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        // A null TelephonyAccess is rejected here, naming the parameter.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        return new ScreenDisplayInfoMonitor(telephonyManager);
    }

    @Override
    public Object invoke(Object obj) {
        // Only casts and delegates; a wrong argument type throws ClassCastException.
        return create((TelephonyAccess) obj);
    }
}
