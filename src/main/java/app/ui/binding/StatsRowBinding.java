/*
 * Binds a stats row made of a container view and two text views. It works either from a view that
 * already holds them, or by inflating the row layout into a parent and then searching that parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class StatsRowBinding {

    private final View root;

    public final View container;
    public final TextView title;
    public final TextView subtitle;

    private StatsRowBinding(View root, View container, TextView title, TextView subtitle) {
        this.root = root;
        this.container = container;
        this.title = title;
        this.subtitle = subtitle;
    }

    public static StatsRowBinding bind(View root) {
        View container = ViewFinder.findChildViewById(root, ViewIds.statsRowContainer);
        if (container == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(root.getResources().getResourceName(ViewIds.statsRowContainer)));
        }

        TextView title = (TextView) ViewFinder.findChildViewById(root, ViewIds.statsRowTitle);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(root.getResources().getResourceName(ViewIds.statsRowTitle)));
        }

        TextView subtitle = (TextView) ViewFinder.findChildViewById(root, ViewIds.statsRowSubtitle);
        if (subtitle == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(root.getResources().getResourceName(ViewIds.statsRowSubtitle)));
        }

        return new StatsRowBinding(root, container, title, subtitle);
    }

    /**
     * The two-argument inflate attaches the inflated layout to parent whenever parent is non-null,
     * and bind then runs on parent. As a result, root is the parent and not the inflated row.
     */
    public static StatsRowBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // An explicit check gives a NullPointerException with the message "parent" before
        // inflation starts.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(LayoutIds.statsRow, parent);
        return bind(parent);
    }
}
