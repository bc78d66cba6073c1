package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a CellLocationPoller. createCellLocationObservable uses it below SDK 31; the argument of i
 * must be a TelephonyAccess.
 */
final class NetworkTypeObserverFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final NetworkTypeObserverFactory INSTANCE = new NetworkTypeObserverFactory();

    NetworkTypeObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        return new CellLocationPoller(telephonyManager);
    }

    @Override
    public Object invoke(Object obj) {
        return create((TelephonyAccess) obj);
    }
}
