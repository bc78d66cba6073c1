/*
 * Binds a TableLayout header with name, value and unit text views found by id; bind checks each
 * one, casts the root and then builds the binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class TableHeaderBinding {

    private final TableLayout root;

    public final TextView nameText;
    public final TextView valueText;
    public final TextView unitText;

    private TableHeaderBinding(TableLayout root,
                               TextView nameText,
                               TextView valueText,
                               TextView unitText) {
        this.root = root;
        this.nameText = nameText;
        this.valueText = valueText;
        this.unitText = unitText;
    }

    /**
     * Looks up the name, value and unit texts in that order and throws NullPointerException naming
     * the first absent id through Resources.getResourceName. Each found view must be a TextView,
     * or its cast throws ClassCastException.
     */
    public static TableHeaderBinding bind(View view) {
        TextView nameText = (TextView) ViewFinder.findChildViewById(view, ViewIds.tableHeaderName);
        if (nameText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.tableHeaderName)));
        }

        TextView valueText = (TextView) ViewFinder.findChildViewById(view, ViewIds.tableHeaderValue);
        if (valueText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.tableHeaderValue)));
        }

        TextView unitText = (TextView) ViewFinder.findChildViewById(view, ViewIds.tableHeaderUnit);
        if (unitText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.tableHeaderUnit)));
        }

        // The TableLayout cast is the last check, so a root of another class fails only after all
        // three texts were found.
        return new TableHeaderBinding((TableLayout) view, nameText, valueText, unitText);
    }
}
