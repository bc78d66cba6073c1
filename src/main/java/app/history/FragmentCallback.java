package app.history;

/**
 * Implemented by the activity hosting the history fragments; called when a fragment's menu asks to
 * switch between map and list.
 */
public interface FragmentCallback {
    void onActionRequested();
}
