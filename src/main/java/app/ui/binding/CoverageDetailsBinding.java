/*
 * Resolves the eight child views of a coverage details panel from an already inflated view and
 * keeps them in final public fields, with that view cast to LinearLayout as the root. Callers get
 * instances only through bind, and the private constructor just stores its arguments, so every
 * field that bind sets is non-null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class CoverageDetailsBinding {

    /**
     * The same object that was passed to bind, held to be returned by getRoot.
     */
    private final LinearLayout root;

    /**
     * An icon, a button and six text views, each non-null after bind and fixed for the life of the
     * binding; callers read them directly.
     */
    public final ImageView icon;
    public final Button actionButton;
    public final TextView titleText;
    public final TextView valueText;
    public final TextView labelText;
    public final TextView statusText;
    public final TextView detailText;
    public final TextView footerText;

    private CoverageDetailsBinding(LinearLayout root,
                                   ImageView icon,
                                   Button actionButton,
                                   TextView titleText,
                                   TextView valueText,
                                   TextView labelText,
                                   TextView statusText,
                                   TextView detailText,
                                   TextView footerText) {
        this.root = root;
        this.icon = icon;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.valueText = valueText;
        this.labelText = labelText;
        this.statusText = statusText;
        this.detailText = detailText;
        this.footerText = footerText;
    }

    /**
     * Fetches each child by its id in a fixed order: the icon, the action button, then the six
     * texts. It stops at the first one not found and throws NullPointerException, whose message
     * ends with the full name from Resources.getResourceName in its package:type/entry form. Each
     * lookup result is cast to the declared widget class, so an id that names a view of another
     * type gives ClassCastException instead.
     */
    public static CoverageDetailsBinding bind(View view) {
        ImageView icon = (ImageView) ViewFinder.findChildViewById(view, ViewIds.coverageDetailsIcon);
        if (icon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.coverageDetailsIcon)));
        }

        Button actionButton = (Button) ViewFinder.findChildViewById(view, ViewIds.coverageDetailsActionButton);
        if (actionButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.coverageDetailsActionButton)));
        }

        TextView titleText = (TextView) ViewFinder.findChildViewById(view, ViewIds.coverageDetailsTitle);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.coverageDetailsTitle)));
        }

        TextView valueText = (TextView) ViewFinder.findChildViewById(view, ViewIds.coverageDetailsValue);
        if (valueText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.coverageDetailsValue)));
        }

        TextView labelText = (TextView) ViewFinder.findChildViewById(view, ViewIds.coverageDetailsLabel);
        if (labelText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.coverageDetailsLabel)));
        }

        TextView statusText = (TextView) ViewFinder.findChildViewById(view, ViewIds.coverageDetailsStatus);
        if (statusText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.coverageDetailsStatus)));
        }

        TextView detailText = (TextView) ViewFinder.findChildViewById(view, ViewIds.coverageDetailsDetail);
        if (detailText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.coverageDetailsDetail)));
        }

        TextView footerText = (TextView) ViewFinder.findChildViewById(view, ViewIds.coverageDetailsFooter);
        if (footerText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.coverageDetailsFooter)));
        }

        // The root cast is done last, after all children were found, so a view that is not a
        // LinearLayout fails only once every child lookup has passed.
        return new CoverageDetailsBinding(
                (LinearLayout) view,
                icon,
                actionButton,
                titleText,
                valueText,
                labelText,
                statusText,
                detailText,
                footerText);
    }

    /**
     * Returns the view given to bind, already typed as LinearLayout so callers need no cast of
     * their own.
     */
    public LinearLayout getRoot() {
        return root;
    }
}
