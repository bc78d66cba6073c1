/*
 * Property delegate that computes its value with the initializer on first read and caches it,
 * while a write replaces the cached value under the same lock. A private sentinel marks the
 * not-yet-computed state, so null is a valid stored value and the initializer is not rerun after
 * returning null.
 */
package app.scheduling;

import kotlin.reflect.KProperty;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import kotlin.properties.ReadWriteProperty;

public final class LazyValue implements ReadWriteProperty {
    private Object value;
    private final Function0 initializer;

    private static final class Uninitialized {
        public static final Uninitialized INSTANCE = new Uninitialized();

        private Uninitialized() {
        }
    }

    public LazyValue(Function0 provider) {
        Intrinsics.checkNotNullParameter(provider, "initializer");
        this.initializer = provider;
        this.value = Uninitialized.INSTANCE;
    }

    @Override
    public void setValue(Object thisRef, KProperty property, Object value) {
        Intrinsics.checkNotNullParameter(property, "property");
        synchronized (this) {
            // A set before any get replaces the sentinel, so the initializer then never runs.
            this.value = value;
            Unit unit = Unit.INSTANCE;
        }
    }

    @Override
    public Object getValue(Object thisRef, KProperty property) {
        Object result;
        Intrinsics.checkNotNullParameter(property, "property");
        Uninitialized uninitialized = Uninitialized.INSTANCE;
        // Double-checked initialization: the initializer runs at most once.
        if (Intrinsics.areEqual(this.value, uninitialized)) {
            synchronized (this) {
                if (Intrinsics.areEqual(this.value, uninitialized)) {
                    this.value = this.initializer.invoke();
                }
                // Read inside the lock so a thread that lost the race returns the value the
                // winning thread stored.
                result = this.value;
            }
        } else {
            return this.value;
        }
        return result;
    }
}
