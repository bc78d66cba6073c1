package app.savedstate;

import android.view.View;

import w9.m_2;

public abstract class ViewSavedStateHelper {

    public static final void setViewTreeOwner(View view, SavedStateRegistryOwner owner) {
        m_2.f(view, "<this>");
        // A later call replaces the owner, and passing null clears the tag.
        view.setTag(ViewIds.registryTagId, owner);
    }
}
