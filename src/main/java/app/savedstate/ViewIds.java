/*
 * Holds the view-tag key that ViewSavedStateHelper uses to attach a registry owner.
 */
package app.savedstate;

public abstract class ViewIds {

    public static int registryTagId = 2131428149;
}
