package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a PhysicalChannelObserver. Only createCellListObservable uses it, at SDK 31 and above, with no
 * legacy counterpart.
 */
final class DisplayObserverFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final DisplayObserverFactory INSTANCE = new DisplayObserverFactory();

    DisplayObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        return new PhysicalChannelObserver(telephonyManager);
    }

    @Override
    public Object invoke(Object obj) {
        return create((TelephonyAccess) obj);
    }
}
