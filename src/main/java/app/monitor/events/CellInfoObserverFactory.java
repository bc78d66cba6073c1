/*
 * Exposes CallDisconnectObserver construction as a Kotlin Function1, so createObserver can build
 * one for the default or per-subscription TelephonyAccess.
 */
package app.monitor.events;

import platform.api.TelephonyAccess;

/**
 * Builds a CallDisconnectObserver per telephony access. createCallObservable uses it from SDK 31 on.
 */
final class CellInfoObserverFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final CellInfoObserverFactory INSTANCE = new CellInfoObserverFactory();

    CellInfoObserverFactory() {
        // Arity 1 matches the single TelephonyAccess argument that invoke takes.
        super(1);
    }

    public final Observable2 create(TelephonyAccess telephonyManager) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        return new CallDisconnectObserver(telephonyManager);
    }

    @Override
    public Object invoke(Object obj) {
        // invoke only casts and delegates; create does the null check.
        return create((TelephonyAccess) obj);
    }
}
