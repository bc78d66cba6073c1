package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a DataStateMonitor. createCallStateObserver uses it below SDK 31, where TelephonyCallback
 * is unavailable.
 */
final class DataStateObserverFactory extends w9.n_2 implements v9.l_2 {
    public static final DataStateObserverFactory INSTANCE = new DataStateObserverFactory();

    DataStateObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        w9.m_2.f(telephonyManager, "telephonyManager");
        return new DataStateMonitor(telephonyManager);
    }

    @Override
    public Object i(Object obj) {
        return create((TelephonyAccess) obj);
    }
}
