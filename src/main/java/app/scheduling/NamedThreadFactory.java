/*
 * Creates plain threads whose names combine a fixed prefix with a running number.
 */
package app.scheduling;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.Intrinsics;

public final class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger counter;
    private final String prefix;

    public NamedThreadFactory(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.prefix = name;
        this.counter = new AtomicInteger(0);
    }

    @Override // java.util.concurrent.ThreadFactory
    public Thread newThread(Runnable r) {
        Intrinsics.checkNotNullParameter(r, "r");
        // The atomic counter keeps numbers unique under concurrent calls: prefix "NPIOThread"
        // yields "NPIOThread #0", then "NPIOThread #1", and so on.
        return new Thread(r, this.prefix + " #" + this.counter.getAndIncrement());
    }
}
