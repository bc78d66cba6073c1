/*
 * Wraps SignalStrengthMonitor construction as a Kotlin Function1 over a TelephonyAccess.
 */
package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a SignalStrengthMonitor. createSignalStrengthObservable uses it from SDK 31.
 */
final class VoiceObserverFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * One shared instance, since no state is kept.
     */
    public static final VoiceObserverFactory INSTANCE = new VoiceObserverFactory();

    VoiceObserverFactory() {
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        // Rejects a null TelephonyAccess, naming the parameter.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        return new SignalStrengthMonitor(telephonyManager);
    }

    @Override
    public Object invoke(Object obj) {
        // Casts and delegates; a wrong argument type throws ClassCastException.
        return create((TelephonyAccess) obj);
    }
}
