package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a ServiceStateForwarder. createPhysicalChannelObserver uses it below SDK 31 instead of
 * SimObserverFactory.
 */
final class SimLegacyObserverFactory extends w9.n_2 implements v9.l_2 {
    public static final SimLegacyObserverFactory INSTANCE = new SimLegacyObserverFactory();

    SimLegacyObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        w9.m_2.f(telephonyManager, "telephonyManager");
        return new ServiceStateForwarder(telephonyManager);
    }

    @Override
    public Object i(Object obj) {
        return create((TelephonyAccess) obj);
    }
}
