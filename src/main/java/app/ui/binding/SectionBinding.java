/*
 * Binds a small section layout made of a table header, a title and a toolbar. inflate builds
 * LayoutIds.k, and bind looks up three IDs in order, wrapping the header and the toolbar in their
 * own bindings. It then casts the root to RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class SectionBinding {
    private final RelativeLayout rootView;

    public final TableHeaderBinding headerRow;

    public final TextView titleText;

    public final ToolbarBinding footerRow;

    private SectionBinding(RelativeLayout rootView, TableHeaderBinding headerRow, TextView titleText,
            ToolbarBinding footerRow) {
        this.rootView = rootView;
        this.headerRow = headerRow;
        this.titleText = titleText;
        this.footerRow = footerRow;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static SectionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SectionBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.k, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Failures are reported in this order: a missing ViewIds.tableHeader first, then
     * ViewIds.sectionTitle, then ViewIds.includedToolbar. TableHeaderBinding.bind runs before the
     * title is even checked.
     */
    public static SectionBinding bind(View rootView) {
        int id = ViewIds.tableHeader;
        View headView = ViewFinder.findChildView(rootView, id);
        if (headView != null) {
            TableHeaderBinding headerRow = TableHeaderBinding.bind(headView);
            id = ViewIds.sectionTitle;
            TextView titleText = (TextView) ViewFinder.findChildView(rootView, id);
            if (titleText != null) {
                id = ViewIds.includedToolbar;
                View footerView = ViewFinder.findChildView(rootView, id);
                if (footerView != null) {
                    ToolbarBinding footerRow = ToolbarBinding.bind(footerView);
                    // The root is cast last, so a RelativeLayout is required only once all three
                    // children exist.
                    return new SectionBinding((RelativeLayout) rootView, headerRow, titleText, footerRow);
                }
            }
        }
        // id names whichever of the three lookups returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
