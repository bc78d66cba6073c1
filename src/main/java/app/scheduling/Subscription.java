package app.scheduling;

import app.usage2.Disposable;

import w9.Intrinsics;

/**
 * Exposes a submitted task's Cancellable through the Disposable type.
 */
public final class Subscription implements Disposable {
    private final Cancellable cancellable;

    public Subscription(Cancellable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        this.cancellable = runnable;
    }
}
