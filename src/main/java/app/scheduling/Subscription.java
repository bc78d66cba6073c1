/*
 * Adapts a Cancellable to the Disposable interface: dispose forwards to cancel on every call, so a
 * repeated dispose cancels again.
 */
package app.scheduling;

import app.usage2.Disposable;

import kotlin.jvm.internal.Intrinsics;

public final class Subscription implements Disposable {
    private final Cancellable cancellable;

    public Subscription(Cancellable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        this.cancellable = runnable;
    }

    @Override // app.usage2.Disposable
    public void dispose() {
        this.cancellable.cancel();
    }
}
