/*
 * Builds the signal observer for one TelephonyAccess, choosing the class by SDK level itself, so
 * createSignalObservable needs no version branch.
 */
package app.monitor.events;

import app.compat.ServiceRegistry;
import platform.api.TelephonyAccess;

/**
 * Used by createSignalObservable at every SDK level.
 */
final class PhoneStateObserverFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * Shared stateless instance used at every SDK level.
     */
    public static final PhoneStateObserverFactory INSTANCE = new PhoneStateObserverFactory();

    PhoneStateObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        // A null TelephonyAccess is rejected before either observer type is built.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        // At SDK 31 or above this builds a CellInfoSource, otherwise a CellStateMonitor; the check
        // goes through ServiceRegistry, not Build.VERSION.
        return ServiceRegistry.Companion.isSdkAtLeast(31) ? new CellInfoSource(telephonyManager) : new CellStateMonitor(telephonyManager);
    }

    @Override
    public Object invoke(Object obj) {
        // The untyped argument is cast; a wrong type throws ClassCastException.
        return create((TelephonyAccess) obj);
    }
}
