/*
 * Packages SignalStrengthPoller construction as a one-argument Kotlin function for createObserver.
 */
package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a SignalStrengthPoller. createSignalStrengthObservable uses it below SDK 31 instead of
 * VoiceObserverFactory.
 */
final class VoiceLegacyObserverFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * Stateless singleton shared by every caller.
     */
    public static final VoiceLegacyObserverFactory INSTANCE = new VoiceLegacyObserverFactory();

    VoiceLegacyObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        // Null input fails here before the poller is created.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        return new SignalStrengthPoller(telephonyManager);
    }

    @Override
    public Object invoke(Object obj) {
        // Any argument that is not a TelephonyAccess fails on the cast.
        return create((TelephonyAccess) obj);
    }
}
