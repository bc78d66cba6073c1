package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a DataConnectionObserver. createDataConnectionObserver uses it from SDK 31, once per
 * subscription on multi-SIM devices.
 */
final class PhysicalChannelObserverFactory extends w9.n_2 implements v9.l_2 {
    public static final PhysicalChannelObserverFactory INSTANCE = new PhysicalChannelObserverFactory();

    PhysicalChannelObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        w9.m_2.f(telephonyManager, "telephonyManager");
        return new DataConnectionObserver(telephonyManager);
    }

    @Override
    public Object i(Object obj) {
        return create((TelephonyAccess) obj);
    }
}
