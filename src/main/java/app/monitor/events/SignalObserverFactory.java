package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a CellLocationMonitor. createPhoneStateObserver uses it from SDK 31, in place of
 * NetworkTypeObserverFactory.
 */
final class SignalObserverFactory extends w9.n_2 implements v9.l_2 {
    public static final SignalObserverFactory INSTANCE = new SignalObserverFactory();

    SignalObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        w9.m_2.f(telephonyManager, "telephonyManager");
        return new CellLocationMonitor(telephonyManager);
    }

    @Override
    public Object i(Object obj) {
        return create((TelephonyAccess) obj);
    }
}
