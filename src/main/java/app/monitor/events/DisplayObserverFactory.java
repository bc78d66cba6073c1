package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a PhysicalChannelObserver. Only createRadioObserver uses it, at SDK 31 and above, with no
 * legacy counterpart.
 */
final class DisplayObserverFactory extends w9.n_2 implements v9.l_2 {
    public static final DisplayObserverFactory INSTANCE = new DisplayObserverFactory();

    DisplayObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        w9.m_2.f(telephonyManager, "telephonyManager");
        return new PhysicalChannelObserver(telephonyManager);
    }

    @Override
    public Object i(Object obj) {
        return create((TelephonyAccess) obj);
    }
}
