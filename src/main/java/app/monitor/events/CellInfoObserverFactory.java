package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a CallDisconnectObserver per telephony access. createCellObserver uses it from SDK 31 on.
 */
final class CellInfoObserverFactory extends w9.n_2 implements v9.l_2 {
    public static final CellInfoObserverFactory INSTANCE = new CellInfoObserverFactory();

    CellInfoObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        w9.m_2.f(telephonyManager, "telephonyManager");
        return new CallDisconnectObserver(telephonyManager);
    }

    @Override
    public Object i(Object obj) {
        return create((TelephonyAccess) obj);
    }
}
