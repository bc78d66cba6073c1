/*
 * Computes a value on the first getValue call and caches it, using double-checked locking. A
 * volatile read returns an already-set value without locking; otherwise the lock is taken and the
 * value is checked again before the initializer runs. After a successful run, the initializer
 * reference is dropped, so it runs at most once. The lock defaults to the instance itself.
 */
package runtime;

import java.io.Serializable;
import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

final class SynchronizedLazy implements Lazy, Serializable {
    private Function0 initializer;
    private final Object lock;
    /**
     * Holds UNINITIALIZED_VALUE.INSTANCE until the initializer has returned; being volatile, the
     * unlocked read sees the value fully published.
     */
    private volatile Object value;
    public SynchronizedLazy(Function0 initializer, Object lock) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this.value = UNINITIALIZED_VALUE.INSTANCE;
        this.lock = lock == null ? this : lock;
    }



    public boolean isInitialized() {
        return this.value != UNINITIALIZED_VALUE.INSTANCE;
    }

    public Object getValue() {
        Object tempResult = this.value;
        if (tempResult != UNINITIALIZED_VALUE.INSTANCE) {
            return tempResult;
        }
        Object synchronizedResult = this.lock;
        synchronized (synchronizedResult) {
            // Re-read under the lock, because another thread may have finished initializing
            // between the first check and acquiring the lock.
            tempResult = this.value;
            if (tempResult == UNINITIALIZED_VALUE.INSTANCE) {
                Function0 provider = this.initializer;
                Intrinsics.checkNotNull(provider);
                // If the initializer throws, the value stays uninitialized and the initializer is
                // kept, so a later call tries again.
                tempResult = provider.invoke();
                this.value = tempResult;
                this.initializer = null;
            }
        }
        return tempResult;
    }

    /*
     * Returns the string form of the value if it was already initialized,
     * or "Lazy value not initialized yet." otherwise.
     */
    public String toString() {
        // Checks isInitialized first, so printing never triggers initialization.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

    // Bit 1 of the mask selects the default lock.
    public SynchronizedLazy(Function0 provider, Object obj, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(provider, (i & 2) != 0 ? null : obj);
    }
}
