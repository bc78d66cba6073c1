package app.monitor.events;

import app.compat.ServiceRegistry;
import platform.api.TelephonyAccess;

/**
 * Used by createServiceStateObserver at every SDK level.
 */
final class PhoneStateObserverFactory extends w9.n_2 implements v9.l_2 {
    public static final PhoneStateObserverFactory INSTANCE = new PhoneStateObserverFactory();

    PhoneStateObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        w9.m_2.f(telephonyManager, "telephonyManager");
        // The level is chosen here rather than in the caller: CellInfoSource from 31,
        // CellStateMonitor below.
        return ServiceRegistry.Companion.isSdkAtLeast(31) ? new CellInfoSource(telephonyManager) : new CellStateMonitor(telephonyManager);
    }

    @Override
    public Object i(Object obj) {
        return create((TelephonyAccess) obj);
    }
}
