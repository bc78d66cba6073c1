package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a DataConnectionMonitor, which needs TelephonyCallback. createCallStateObserver uses it
 * only from SDK 31.
 */
final class DataConnectionObserverFactory extends w9.n_2 implements v9.l_2 {
    public static final DataConnectionObserverFactory INSTANCE = new DataConnectionObserverFactory();

    DataConnectionObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        w9.m_2.f(telephonyManager, "telephonyManager");
        return new DataConnectionMonitor(telephonyManager);
    }

    @Override
    public Object i(Object obj) {
        return create((TelephonyAccess) obj);
    }
}
