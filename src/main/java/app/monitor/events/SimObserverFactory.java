package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a ServiceStateObserver. createPhysicalChannelObserver uses it from SDK 31.
 */
final class SimObserverFactory extends w9.n_2 implements v9.l_2 {
    public static final SimObserverFactory INSTANCE = new SimObserverFactory();

    SimObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        w9.m_2.f(telephonyManager, "telephonyManager");
        return new ServiceStateObserver(telephonyManager);
    }

    @Override
    public Object i(Object obj) {
        // A non-TelephonyAccess argument fails this cast.
        return create((TelephonyAccess) obj);
    }
}
