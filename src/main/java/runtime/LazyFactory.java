/*
 * Creates a lazy value whose initializer runs once under a lock; mask 2 makes the lazy instance
 * itself the lock.
 */
package runtime;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

abstract class LazyFactory {
    public static  Lazy lazy(Function0 initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        return new SynchronizedLazy(initializer, null, 2, null);
    }
}
