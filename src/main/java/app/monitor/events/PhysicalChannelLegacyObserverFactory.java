package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a DataStateObserver. createDataConnectionObserver uses it below SDK 31, once per
 * subscription on multi-SIM devices.
 */
final class PhysicalChannelLegacyObserverFactory extends w9.n_2 implements v9.l_2 {
    public static final PhysicalChannelLegacyObserverFactory INSTANCE = new PhysicalChannelLegacyObserverFactory();

    PhysicalChannelLegacyObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        w9.m_2.f(telephonyManager, "telephonyManager");
        return new DataStateObserver(telephonyManager);
    }

    @Override
    public Object i(Object obj) {
        return create((TelephonyAccess) obj);
    }
}
