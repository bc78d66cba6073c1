/*
 * Binds a RelativeLayout settings row: a check box, a details layout and five text views are found
 * by id, while contentLayout is not looked up but set to the row view itself. bind builds every
 * instance and throws before construction if any looked-up child is absent, so no field is left
 * null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class SettingsRowBinding {

    /**
     * The same object as contentLayout, since bind passes the row view for both.
     */
    private final RelativeLayout root;

    public final CheckBox checkBox;
    public final LinearLayout detailsLayout;
    public final TextView titleText;
    public final TextView subtitleText;
    /**
     * Not found by id: it is the view given to bind, so it equals root, and changes made through
     * either field affect the same layout.
     */
    public final RelativeLayout contentLayout;
    public final TextView valueText;
    public final TextView unitText;
    public final TextView statusText;

    private SettingsRowBinding(RelativeLayout root,
                               CheckBox checkBox,
                               LinearLayout detailsLayout,
                               TextView titleText,
                               TextView subtitleText,
                               RelativeLayout contentLayout,
                               TextView valueText,
                               TextView unitText,
                               TextView statusText) {
        this.root = root;
        this.checkBox = checkBox;
        this.detailsLayout = detailsLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.contentLayout = contentLayout;
        this.valueText = valueText;
        this.unitText = unitText;
        this.statusText = statusText;
    }

    /**
     * Runs seven id lookups in a fixed order: check box, details, title, subtitle, value, unit,
     * status. The first null result throws NullPointerException with the prefix and that id's name
     * from Resources.getResourceName. A view under an id that is not of the cast class throws
     * ClassCastException.
     */
    public static SettingsRowBinding bind(View view) {
        CheckBox checkBox = (CheckBox) ViewFinder.findChildViewById(view, ViewIds.settingsRowCheckBox);
        if (checkBox == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.settingsRowCheckBox)));
        }

        LinearLayout detailsLayout = (LinearLayout) ViewFinder.findChildViewById(view, ViewIds.settingsRowDetails);
        if (detailsLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.settingsRowDetails)));
        }

        TextView titleText = (TextView) ViewFinder.findChildViewById(view, ViewIds.settingsRowTitle);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.settingsRowTitle)));
        }

        TextView subtitleText = (TextView) ViewFinder.findChildViewById(view, ViewIds.settingsRowSubtitle);
        if (subtitleText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.settingsRowSubtitle)));
        }

        // Cast here, between the subtitle and value lookups, so a row that is not a RelativeLayout
        // throws ClassCastException before the value, unit and status ids are checked.
        RelativeLayout contentLayout = (RelativeLayout) view;

        TextView valueText = (TextView) ViewFinder.findChildViewById(view, ViewIds.settingsRowValue);
        if (valueText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.settingsRowValue)));
        }

        TextView unitText = (TextView) ViewFinder.findChildViewById(view, ViewIds.settingsRowUnit);
        if (unitText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.settingsRowUnit)));
        }

        TextView statusText = (TextView) ViewFinder.findChildViewById(view, ViewIds.settingsRowStatus);
        if (statusText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.settingsRowStatus)));
        }

        // The same view is cast a second time for root; this cast cannot fail because the one
        // above already succeeded.
        return new SettingsRowBinding(
                (RelativeLayout) view,
                checkBox,
                detailsLayout,
                titleText,
                subtitleText,
                contentLayout,
                valueText,
                unitText,
                statusText);
    }
}
