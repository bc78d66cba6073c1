package app.ui.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds a view by id below the direct children of a root, the lookup the view bindings use for
 * their child views. The root itself is never matched.
 */
public final class ViewFinder {

    private ViewFinder() {
    }

    /**
     * Searches each direct child's subtree in order and returns the first match, or null when the
     * root is not a ViewGroup or no child holds the id.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        int childCount = rootViewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            T view = (T) rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    public static <T extends View> T findChildView(View rootView, int id) {
        return findChildViewById(rootView, id);
    }

    public static <T extends View> T findChildById(View rootView, int id) {
        return findChildViewById(rootView, id);
    }
}
