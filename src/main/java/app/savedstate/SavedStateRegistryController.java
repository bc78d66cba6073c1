/*
 * Pairs a saved-state owner with a SavedStateRegistry that it creates itself, and drives that
 * registry through attach, restore and save in lifecycle order. Instances come from create or from
 * the public marker-taking constructor, and both reach the private one-argument constructor.
 * performAttach must run while the owner is still INITIALIZED. performRestore attaches first if
 * that has not happened, then requires the owner to be below STARTED. performSave writes the
 * registry into the given bundle.
 */
package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SavedStateRegistryController {

    private final SavedStateRegistry savedStateRegistry;

    public static final class Factory {

        private Factory() {}

        public final SavedStateRegistryController create(SavedStateRegistryOwner owner) {
            Intrinsics.checkNotNullParameter(owner, "owner");
            return new SavedStateRegistryController(owner, (DefaultConstructorMarker) null);
        }

        public Factory(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * The marker argument is ignored; it only selects this overload, which forwards to the private
     * constructor.
     */
    public SavedStateRegistryController(SavedStateRegistryOwner owner, DefaultConstructorMarker constructorMarker) {
        this(owner);
    }

    public static final SavedStateRegistryController create(SavedStateRegistryOwner owner) {
        return Companion.create(owner);
    }

    public final SavedStateRegistry getSavedStateRegistry() {
        return this.savedStateRegistry;
    }

    public final void performAttach() {
        Lifecycle lifecycle = this.owner.getLifecycle();
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        } else {
            lifecycle.addObserver(new Recreator(this.owner));
            this.savedStateRegistry.performAttach$savedstate_release(lifecycle);
            // Despite its name, the flag records that attachment is done, so performRestore does
            // not attach a second time.
            this.isRestored = true;
        }
    }

    public final void performRestore(Bundle savedState) {
        // Attaching here lets callers skip performAttach; if the owner has already left
        // INITIALIZED, that call throws instead.
        if (!this.isRestored) {
            this.performAttach();
        }

        Lifecycle lifecycle = this.owner.getLifecycle();
        // Restoring is allowed in INITIALIZED and CREATED but rejected from STARTED onward; for
        // example, an owner in RESUMED gets an IllegalStateException that names that state.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            String message = "performRestore cannot be called when owner is " + lifecycle.getCurrentState();
            throw new IllegalStateException(message.toString());
        } else {
            this.savedStateRegistry.performRestore$savedstate_release(savedState);
        }
    }

    public final void performSave(Bundle outBundle) {
        Intrinsics.checkNotNullParameter(outBundle, "outBundle");
        this.savedStateRegistry.performSave(outBundle);
    }

        public static final Factory Companion = new Factory((DefaultConstructorMarker) null);
    private final SavedStateRegistryOwner owner;
    private boolean isRestored;

    private SavedStateRegistryController(SavedStateRegistryOwner owner) {
        this.owner = owner;
        this.savedStateRegistry = new SavedStateRegistry();
    }


}
