/*
 * Checks that a RelativeLayout row holds one ImageView and five TextViews, then exposes them as
 * final fields. inflate builds the detailRows layout and then hands it to bind, so hierarchies
 * from either path pass the same checks and fail the same way when a child is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class DetailRowsBinding {
    private final RelativeLayout root;

    public final TextView titleText;
    public final ImageView iconView;
    public final TextView timeText;
    public final TextView downloadText;
    public final TextView uploadText;
    public final TextView pingText;

    /**
     * The arguments are named after the IDs they were found under but stored by position:
     * subtitleText becomes timeText, valueText becomes downloadText, labelText becomes uploadText,
     * and footerText becomes pingText. All are TextViews, so reordering them would compile and
     * quietly swap the fields.
     */
    private DetailRowsBinding(RelativeLayout root, TextView titleText, ImageView iconView,
            TextView subtitleText, TextView valueText, TextView labelText, TextView footerText) {
        this.root = root;
        this.titleText = titleText;
        this.iconView = iconView;
        this.timeText = subtitleText;
        this.downloadText = valueText;
        this.uploadText = labelText;
        this.pingText = footerText;
    }

    /**
     * Six lookups run in a fixed order, each after id is updated. The thrown message therefore
     * names the first child that came back null. A child that is present but of the wrong type
     * fails at its cast instead.
     */
    public static DetailRowsBinding bind(View view) {
        int id = ViewIds.detailTitleText;
        TextView titleText = (TextView) ViewFinder.findChildViewById(view, id);
        if (titleText != null) {
            id = ViewIds.detailIconView;
            ImageView iconView = (ImageView) ViewFinder.findChildViewById(view, id);
            if (iconView != null) {
                id = ViewIds.detailSubtitleText;
                TextView subtitleText = (TextView) ViewFinder.findChildViewById(view, id);
                if (subtitleText != null) {
                    id = ViewIds.detailValueText;
                    TextView valueText = (TextView) ViewFinder.findChildViewById(view, id);
                    if (valueText != null) {
                        id = ViewIds.detailLabelText;
                        TextView labelText = (TextView) ViewFinder.findChildViewById(view, id);
                        if (labelText != null) {
                            id = ViewIds.detailFooterText;
                            TextView footerText = (TextView) ViewFinder.findChildViewById(view, id);
                            if (footerText != null) {
                                return new DetailRowsBinding((RelativeLayout) view, titleText, iconView,
                                        subtitleText, valueText, labelText, footerText);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static DetailRowsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean state) {
        // Inflating against the parent without attaching gives the view layout params from that
        // parent. When state is true, the parent must be non-null for addView.
        View view = layoutInflater.inflate(LayoutIds.detailRows, viewGroup, false);
        if (state) {
            viewGroup.addView(view);
        }
        return bind(view);
    }
}
