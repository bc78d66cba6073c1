package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a CellSignalObserver. createDataObserver uses it below SDK 31 instead of
 * CallStateObserverFactory.
 */
final class CellSignalObserverFactory extends w9.n_2 implements v9.l_2 {
    public static final CellSignalObserverFactory INSTANCE = new CellSignalObserverFactory();

    CellSignalObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        w9.m_2.f(telephonyManager, "telephonyManager");
        return new CellSignalObserver(telephonyManager);
    }

    @Override
    public Object i(Object obj) {
        return create((TelephonyAccess) obj);
    }
}
