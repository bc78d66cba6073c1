package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a DataActivityMonitor. createDataObserver uses it from SDK 31, one per subscription on
 * multi-SIM devices.
 */
final class CallStateObserverFactory extends w9.n_2 implements v9.l_2 {
    public static final CallStateObserverFactory INSTANCE = new CallStateObserverFactory();

    CallStateObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        w9.m_2.f(telephonyManager, "telephonyManager");
        return new DataActivityMonitor(telephonyManager);
    }

    @Override
    public Object i(Object obj) {
        return create((TelephonyAccess) obj);
    }
}
