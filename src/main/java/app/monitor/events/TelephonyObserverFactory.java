/*
 * Chooses, for each kind of telephony event, which observer class to build for the running SDK and
 * whether to build one per SIM. Each create method picks a factory by Build.VERSION.SDK_INT, with
 * 31 as the boundary, and hands it to createObserver. On multi-SIM devices at SDK 22 or above,
 * that yields an ObserverAggregator with one observer per active subscription, refreshed through
 * the given TelephonyObservers. Otherwise it yields a single observer over the default signal
 * provider. Below SDK 31, createCellListObservable returns a NoOpSourceFactory source instead.
 */
package app.monitor.events;

import android.os.Build;

import app.compat.ServiceRegistry;
import platform.api.TelephonyAccess;

public final class TelephonyObserverFactory {
    /**
     * Singleton through which the static methods reach the private helpers.
     */
    public static final TelephonyObserverFactory INSTANCE = new TelephonyObserverFactory();

    private TelephonyObserverFactory() {
    }

    public static final Observable2 createCallObservable(TelephonyObservers roObserver) {
        // A null roObserver fails here, even on single-SIM paths that never use it.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roObserver, "roObserver");
        return Build.VERSION.SDK_INT >= 31 ? INSTANCE.createObserver(roObserver, CellInfoObserverFactory.INSTANCE) : INSTANCE.createObserver(roObserver, ServiceStateObserverFactory.INSTANCE);
    }

    public static final Observable2 createSignalObservable(TelephonyObservers roObserver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roObserver, "roObserver");
        // The same factory is used at every SDK level; the version choice happens inside
        // PhoneStateObserverFactory for each observer.
        return INSTANCE.createObserver(roObserver, PhoneStateObserverFactory.INSTANCE);
    }

    public static final Observable2 createCellLocationObservable(TelephonyObservers roObserver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roObserver, "roObserver");
        return Build.VERSION.SDK_INT >= 31 ? INSTANCE.createObserver(roObserver, SignalObserverFactory.INSTANCE) : INSTANCE.createObserver(roObserver, NetworkTypeObserverFactory.INSTANCE);
    }

    public static final Observable2 createDataActivityObservable(TelephonyObservers roObserver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roObserver, "roObserver");
        return Build.VERSION.SDK_INT >= 31 ? INSTANCE.createObserver(roObserver, CallStateObserverFactory.INSTANCE) : INSTANCE.createObserver(roObserver, CellSignalObserverFactory.INSTANCE);
    }

    public static final Observable2 createDataConnectionObservable(TelephonyObservers roObserver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roObserver, "roObserver");
        return Build.VERSION.SDK_INT >= 31 ? INSTANCE.createObserver(roObserver, DataConnectionObserverFactory.INSTANCE) : INSTANCE.createObserver(roObserver, DataStateObserverFactory.INSTANCE);
    }

    public static final Observable2 createCellInfoObservable(TelephonyObservers roObserver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roObserver, "roObserver");
        return Build.VERSION.SDK_INT >= 31 ? INSTANCE.createObserver(roObserver, RadioObserverFactory.INSTANCE) : INSTANCE.createObserver(roObserver, RadioStateObserverFactory.INSTANCE);
    }

    public static final Observable2 createPreciseDataObservable(TelephonyObservers roObserver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roObserver, "roObserver");
        return Build.VERSION.SDK_INT >= 31 ? INSTANCE.createObserver(roObserver, PhysicalChannelObserverFactory.INSTANCE) : INSTANCE.createObserver(roObserver, PhysicalChannelLegacyObserverFactory.INSTANCE);
    }

    public static final Observable2 createCellListObservable(TelephonyObservers roObserver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roObserver, "roObserver");
        // Below SDK 31 no telephony observer is built at all, and roObserver goes unused.
        return Build.VERSION.SDK_INT >= 31 ? INSTANCE.createObserver(roObserver, DisplayObserverFactory.INSTANCE) : NoOpSourceFactory.INSTANCE.createSource();
    }

    public static final Observable2 createServiceStateObservable(TelephonyObservers roObserver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roObserver, "roObserver");
        return Build.VERSION.SDK_INT >= 31 ? INSTANCE.createObserver(roObserver, SimObserverFactory.INSTANCE) : INSTANCE.createObserver(roObserver, SimLegacyObserverFactory.INSTANCE);
    }

    public static final Observable2 createSignalStrengthObservable(TelephonyObservers roObserver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roObserver, "roObserver");
        return Build.VERSION.SDK_INT >= 31 ? INSTANCE.createObserver(roObserver, VoiceObserverFactory.INSTANCE) : INSTANCE.createObserver(roObserver, VoiceLegacyObserverFactory.INSTANCE);
    }

    private final boolean isSupported() {
        ServiceRegistry.Companion companion = ServiceRegistry.Companion;
        // Both conditions must hold: a multi-SIM device below SDK 22, or a single-SIM device at
        // any level, gets a single observer.
        return companion.isSdkAtLeast(22) && companion.getSignalProvider().isMultiSim();
    }

    // Creates one observer per subscription when supported, otherwise a single observer
    private final Observable2 createObserver(final TelephonyObservers telephonyObservers, final kotlin.jvm.functions.Function1 transformer) {
        // When per-SIM observers apply, the anonymous factory runs transformer on each
        // subscription's TelephonyAccess. Otherwise transformer is applied once to the default
        // signal provider and its result is cast to Observable2.
        return isSupported() ? new ObserverAggregator(new ObserverAggregator.ObserverFactory() {
            @Override
            public final Object create(TelephonyAccess telephonyAccess) {
                Observable2 createdObserver;
                createdObserver = TelephonyObserverFactory.createTelephonyObserver(transformer, telephonyAccess);
                return createdObserver;
            }
        }, telephonyObservers) : (Observable2) transformer.invoke(ServiceRegistry.Companion.getSignalProvider());
    }

    /**
     * Casts the Kotlin function's result, so a factory that returns something other than an
     * Observable2 fails with ClassCastException.
     */
    private static final Observable2 createTelephonyObserver(kotlin.jvm.functions.Function1 factory, TelephonyAccess tm) {
        // "$tmp0" is only the name reported if the function argument is null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(factory, "$tmp0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tm, "tm");
        return (Observable2) factory.invoke(tm);
    }
}
