/*
 * Checks that a ScrollView root contains two TextViews, exposed as titleText and contentText. bind
 * is the only way to build one, and it throws a NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class ScrollTextBinding {
    private final ScrollView root;

    public final TextView titleText;
    public final TextView contentText;

    /**
     * The parameter named subtitleText is stored as contentText. It comes from
     * ViewIds.subtitleText, the same ID that ShadowButtonsBinding reads for its own subtitleText
     * field.
     */
    private ScrollTextBinding(ScrollView root, TextView titleText, TextView subtitleText) {
        this.root = root;
        this.titleText = titleText;
        this.contentText = subtitleText;
    }

    public static ScrollTextBinding bind(View view) {
        int id = ViewIds.scrollTitleText;
        TextView titleText = (TextView) ViewFinder.findChildViewById(view, id);
        if (titleText != null) {
            id = ViewIds.subtitleText;
            TextView subtitleText = (TextView) ViewFinder.findChildViewById(view, id);
            if (subtitleText != null) {
                return new ScrollTextBinding((ScrollView) view, titleText, subtitleText);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public ScrollView getRoot() {
        return root;
    }
}
