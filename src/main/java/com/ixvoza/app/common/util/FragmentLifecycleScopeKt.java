/*
 * Gives a fragment a property delegate that holds one value tied to the fragment's view lifecycle.
 * The delegate watches the fragment's view-lifecycle-owner LiveData. Each time a view lifecycle
 * owner appears, the delegate registers itself as an observer of that lifecycle, and it drops the
 * stored value when that lifecycle is destroyed. A read throws IllegalStateException until a value
 * is set, and again after the view is destroyed, so the value has to be set again after each new
 * view is created.
 */
package com.ixvoza.app.common.util;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.reflect.KProperty;

import kotlin.jvm.internal.Intrinsics;

import kotlin.properties.ReadWriteProperty;

public abstract class FragmentLifecycleScopeKt {
    /**
     * Each call builds a separate delegate, with its own stored value and its own LiveData
     * subscription.
     */
    public static final ReadWriteProperty lifecycleScope(final Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        // Holds a value while the fragment's view exists and clears it when the view is destroyed
        final class ViewLifecycleProperty implements ReadWriteProperty, DefaultLifecycleObserver {
            private Object cachedValue;

            ViewLifecycleProperty() {
                // The subscription is scoped to the fragment, not to its view, so it keeps
                // receiving new view owners when the view is recreated.
                fragment.getViewLifecycleOwnerLiveData().observe(fragment, owner -> observeViewLifecycle((LifecycleOwner) owner));
            }

            private void observeViewLifecycle(LifecycleOwner owner) {
                // Null owners, which the LiveData emits when there is no view, are skipped.
                if (owner != null) {
                    Lifecycle lifecycle = owner.getLifecycle();
                    if (lifecycle != null) {
                        lifecycle.addObserver(this);
                    }
                }
            }

            @Override
            public void setValue(Object thisRef, KProperty property, Object value) {
                // Kotlin calls this entry point. The cast means using the delegate on a property
                // whose owner is not a Fragment throws ClassCastException.
                setValue((Fragment) thisRef, property, value);
            }

            public void setValue(Fragment thisRef, KProperty property, Object value) {
                Intrinsics.checkNotNullParameter(thisRef, "thisRef");
                Intrinsics.checkNotNullParameter(property, "property");
                this.cachedValue = value;
            }

            @Override
            public Object getValue(Object thisRef, KProperty property) {
                return getValue((Fragment) thisRef, property);
            }

            public Object getValue(Fragment thisRef, KProperty property) {
                Intrinsics.checkNotNullParameter(thisRef, "thisRef");
                Intrinsics.checkNotNullParameter(property, "property");
                Object value = this.cachedValue;
                // Null covers both "never set" and "cleared on destroy". Storing null on purpose
                // also makes the next read throw.
                if (value != null) {
                    return value;
                }
                throw new IllegalStateException("Called before value was set or after onDestroy.");
            }

            /**
             * The other lifecycle callbacks only forward to the interface defaults. Only onDestroy
             * changes the stored value.
             */
            @Override
            public void onCreate(LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onCreate(owner);
            }

            @Override
            public void onDestroy(LifecycleOwner owner) {
                Intrinsics.checkNotNullParameter(owner, "owner");
                // Clearing the value here means it is not kept alive past the view it belongs to.
                this.cachedValue = null;
            }

            @Override
            public void onStart(LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onStart(owner);
            }

            @Override
            public void onResume(LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onResume(owner);
            }

            @Override
            public void onPause(LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onPause(owner);
            }

            @Override
            public void onStop(LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onStop(owner);
            }
        }
        return new ViewLifecycleProperty();
    }
}
