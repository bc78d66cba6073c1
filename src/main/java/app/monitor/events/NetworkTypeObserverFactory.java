package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a CellLocationPoller. createPhoneStateObserver uses it below SDK 31; the argument of i
 * must be a TelephonyAccess.
 */
final class NetworkTypeObserverFactory extends w9.n_2 implements v9.l_2 {
    public static final NetworkTypeObserverFactory INSTANCE = new NetworkTypeObserverFactory();

    NetworkTypeObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        w9.m_2.f(telephonyManager, "telephonyManager");
        return new CellLocationPoller(telephonyManager);
    }

    @Override
    public Object i(Object obj) {
        return create((TelephonyAccess) obj);
    }
}
