package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a ScreenDisplayInfoMonitor. createCellSignalObserver uses it below SDK 31 instead of
 * RadioObserverFactory.
 */
final class RadioStateObserverFactory extends w9.n_2 implements v9.l_2 {
    public static final RadioStateObserverFactory INSTANCE = new RadioStateObserverFactory();

    RadioStateObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        w9.m_2.f(telephonyManager, "telephonyManager");
        return new ScreenDisplayInfoMonitor(telephonyManager);
    }

    @Override
    public Object i(Object obj) {
        return create((TelephonyAccess) obj);
    }
}
