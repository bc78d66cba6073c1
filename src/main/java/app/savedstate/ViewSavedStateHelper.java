/*
 * Stores a saved-state registry owner on a view as a tag keyed by ViewIds.registryTagId; a null
 * view is rejected before anything is set.
 */
package app.savedstate;

import android.view.View;

import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewSavedStateHelper {

    public static final void setViewTreeOwner(View view, SavedStateRegistryOwner owner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(ViewIds.registryTagId, owner);
    }
}
