/*
 * Binds a list screen whose root is a CoordinatorLayout. inflate builds LayoutIds.J, and bind
 * finds the message text and the list view, casts the root, and then wraps the legend row in a
 * LegendBinding. A missing ID raises a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class ListScreenBinding {
    /**
     * The same object as contentLayout, since bind casts the root once and passes it for both.
     */
    private final CoordinatorLayout rootLayout;

    public final TextView messageText;

    public final ListView listView;

    public final CoordinatorLayout contentLayout;

    public final LegendBinding legendRow;

    private ListScreenBinding(CoordinatorLayout rootLayout, TextView messageText, ListView listView,
            CoordinatorLayout contentLayout, LegendBinding legendRow) {
        this.rootLayout = rootLayout;
        this.messageText = messageText;
        this.listView = listView;
        this.contentLayout = contentLayout;
        this.legendRow = legendRow;
    }

    public CoordinatorLayout getRoot() {
        return rootLayout;
    }

    /**
     * This is the only inflate overload here. Pass a null parent with attachToParent false to
     * inflate detached.
     */
    public static ListScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.J, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListScreenBinding bind(View rootView) {
        int id = ViewIds.listMessageText;
        TextView messageText = (TextView) ViewFinder.findChildView(rootView, id);
        if (messageText != null) {
            id = ViewIds.listView;
            ListView listView = (ListView) ViewFinder.findChildView(rootView, id);
            if (listView != null) {
                // The cast sits between lookups. A root that is not a CoordinatorLayout fails with
                // a ClassCastException only after messageText and listView were found, but before
                // the legend ID is checked.
                CoordinatorLayout contentLayout = (CoordinatorLayout) rootView;
                id = ViewIds.legendRow;
                View legendView = ViewFinder.findChildView(rootView, id);
                if (legendView != null) {
                    LegendBinding legendRow = LegendBinding.bind(legendView);
                    return new ListScreenBinding(contentLayout, messageText, listView, contentLayout, legendRow);
                }
            }
        }
        // id is either ViewIds.listMessageText, ViewIds.listView or ViewIds.legendRow, whichever
        // lookup returned null first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
