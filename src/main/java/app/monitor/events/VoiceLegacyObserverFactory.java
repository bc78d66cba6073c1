package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a SignalStrengthPoller. createSimObserver uses it below SDK 31 instead of
 * VoiceObserverFactory.
 */
final class VoiceLegacyObserverFactory extends w9.n_2 implements v9.l_2 {
    public static final VoiceLegacyObserverFactory INSTANCE = new VoiceLegacyObserverFactory();

    VoiceLegacyObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        w9.m_2.f(telephonyManager, "telephonyManager");
        return new SignalStrengthPoller(telephonyManager);
    }

    @Override
    public Object i(Object obj) {
        return create((TelephonyAccess) obj);
    }
}
