/*
 * Collects the views of a detailed result layout into one object. inflate builds the tree from
 * LayoutIds.h and passes the root to bind. bind walks eighteen child IDs in a fixed order and
 * turns five included rows into their own binding objects. It then casts the root to
 * RelativeLayout and constructs the instance. The first ID whose lookup returns null stops the
 * walk and is named in a NullPointerException, so a partly filled binding is never returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.ixvoza.gui.InfoDialogView;
import com.ixvoza.gui.MaterialProgressBar;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class DetailedResultBinding {
    /**
     * The view bind searched, returned by getRoot and expected to be a RelativeLayout.
     */
    private final RelativeLayout rootView;

    public final Button actionButton;

    /**
     * Held as a plain View, because bind checks only that it exists and applies no cast.
     */
    public final View separatorView;

    /**
     * headerRow, detailRow, summaryRow, actionRow and toolbarLayout hold nested binding objects
     * rather than views. Each wraps the include found under its ID.
     */
    public final TableHeaderBinding headerRow;

    public final FrameLayout contentFrame;

    public final ImageView iconImage;

    public final InfoDialogView infoDialog;

    public final MaterialCardView cardView;

    public final TextView titleText;

    public final MaterialProgressBar progressBar;

    public final SpeedCourseBinding detailRow;

    public final ProgressTableBinding summaryRow;

    public final RelativeLayout chartLayout;

    public final ImageView chartImage;

    public final RelativeLayout footerLayout;

    public final SquareImagesBinding actionRow;

    /**
     * Filled from the constructor parameter named footerRow, which bind builds from the view under
     * ViewIds.includedToolbar.
     */
    public final ToolbarBinding toolbarLayout;

    public final TextView valueText;

    public final TextView captionText;

    /**
     * Private, so only bind calls it, once all eighteen lookups have returned non-null views and
     * the five nested bindings exist.
     */
    private DetailedResultBinding(RelativeLayout rootView, Button actionButton, View separatorView,
            TableHeaderBinding headerRow, FrameLayout contentFrame, ImageView iconImage,
            InfoDialogView infoDialog, MaterialCardView cardView, TextView titleText,
            MaterialProgressBar progressBar, SpeedCourseBinding detailRow, ProgressTableBinding summaryRow,
            RelativeLayout chartLayout, ImageView chartImage, RelativeLayout footerLayout,
            SquareImagesBinding actionRow, ToolbarBinding footerRow, TextView valueText,
            TextView captionText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.separatorView = separatorView;
        this.headerRow = headerRow;
        this.contentFrame = contentFrame;
        this.iconImage = iconImage;
        this.infoDialog = infoDialog;
        this.cardView = cardView;
        this.titleText = titleText;
        this.progressBar = progressBar;
        this.detailRow = detailRow;
        this.summaryRow = summaryRow;
        this.chartLayout = chartLayout;
        this.chartImage = chartImage;
        this.footerLayout = footerLayout;
        this.actionRow = actionRow;
        this.toolbarLayout = footerRow;
        this.valueText = valueText;
        this.captionText = captionText;
    }

    /**
     * Returns the same view bind received, typed as RelativeLayout, for adding to a container.
     */
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates detached, with no parent, so the root gets no container layout params.
     */
    public static DetailedResultBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DetailedResultBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so the inflater returns the layout root itself rather than
        // parent. bind depends on searching that root.
        View root = inflater.inflate(LayoutIds.h, parent, false);
        // Attaching with a null parent throws a NullPointerException here, before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * id always holds the last ID tried. For example, if everything up to progressBar is found but
     * the view under ViewIds.detailRow is not, the method falls through to the throw with id equal
     * to ViewIds.detailRow. A view that exists but has another class fails instead with a
     * ClassCastException at its cast.
     */
    public static DetailedResultBinding bind(View rootView) {
        int id = ViewIds.actionButton;
        Button actionButton = (Button) ViewFinder.findChildView(rootView, id);
        if (actionButton != null) {
            id = ViewIds.separatorView;
            View separatorView = ViewFinder.findChildView(rootView, id);
            if (separatorView != null) {
                id = ViewIds.tableHeader;
                View headView = ViewFinder.findChildView(rootView, id);
                if (headView != null) {
                    // TableHeaderBinding.bind runs as soon as the header view is found, before the
                    // remaining IDs are checked. Any failure inside it surfaces ahead of a later
                    // missing view.
                    TableHeaderBinding headerRow = TableHeaderBinding.bind(headView);
                    id = ViewIds.contentFrame;
                    FrameLayout contentFrame = (FrameLayout) ViewFinder.findChildView(rootView, id);
                    if (contentFrame != null) {
                        id = ViewIds.iconImage;
                        ImageView iconImage = (ImageView) ViewFinder.findChildView(rootView, id);
                        if (iconImage != null) {
                            id = ViewIds.infoDialog;
                            InfoDialogView infoDialog = (InfoDialogView) ViewFinder.findChildView(rootView, id);
                            if (infoDialog != null) {
                                id = ViewIds.cardView;
                                MaterialCardView cardView = (MaterialCardView) ViewFinder.findChildView(rootView, id);
                                if (cardView != null) {
                                    // The title comes from ViewIds.speedTitle, the value text from
                                    // ViewIds.tipText and the caption from ViewIds.speedCaption.
                                    // The field names do not follow these IDs.
                                    id = ViewIds.speedTitle;
                                    TextView titleText = (TextView) ViewFinder.findChildView(rootView, id);
                                    if (titleText != null) {
                                        id = ViewIds.progressBar;
                                        MaterialProgressBar progressBar = (MaterialProgressBar) ViewFinder.findChildView(rootView, id);
                                        if (progressBar != null) {
                                            id = ViewIds.detailRow;
                                            View detailView = ViewFinder.findChildView(rootView, id);
                                            if (detailView != null) {
                                                SpeedCourseBinding detailRow = SpeedCourseBinding.bind(detailView);
                                                id = ViewIds.summaryRow;
                                                View summaryView = ViewFinder.findChildView(rootView, id);
                                                if (summaryView != null) {
                                                    // summaryRow is a ProgressTableBinding, a different
                                                    // class from the ProgressTableBinding2 that
                                                    // BNetzAResultBinding uses for its secondRow.
                                                    ProgressTableBinding summaryRow = ProgressTableBinding.bind(summaryView);
                                                    id = ViewIds.chartLayout;
                                                    RelativeLayout chartLayout = (RelativeLayout) ViewFinder.findChildView(rootView, id);
                                                    if (chartLayout != null) {
                                                        id = ViewIds.chartImage;
                                                        ImageView chartImage = (ImageView) ViewFinder.findChildView(rootView, id);
                                                        if (chartImage != null) {
                                                            id = ViewIds.footerLayout;
                                                            RelativeLayout footerLayout = (RelativeLayout) ViewFinder.findChildView(rootView, id);
                                                            if (footerLayout != null) {
                                                                id = ViewIds.actionRow;
                                                                View actionView = ViewFinder.findChildView(rootView, id);
                                                                if (actionView != null) {
                                                                    SquareImagesBinding actionRow = SquareImagesBinding.bind(actionView);
                                                                    id = ViewIds.includedToolbar;
                                                                    View footerView = ViewFinder.findChildView(rootView, id);
                                                                    if (footerView != null) {
                                                                        ToolbarBinding footerRow = ToolbarBinding.bind(footerView);
                                                                        id = ViewIds.tipText;
                                                                        TextView valueText = (TextView) ViewFinder.findChildView(rootView, id);
                                                                        if (valueText != null) {
                                                                            id = ViewIds.speedCaption;
                                                                            TextView captionText = (TextView) ViewFinder.findChildView(rootView, id);
                                                                            if (captionText != null) {
                                                                                // The root is cast only here, so a missing child is
                                                                                // reported before a root of the wrong class.
                                                                                return new DetailedResultBinding((RelativeLayout) rootView, actionButton, separatorView, headerRow, contentFrame, iconImage, infoDialog, cardView, titleText, progressBar, detailRow, summaryRow, chartLayout, chartImage, footerLayout, actionRow, footerRow, valueText, captionText);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Resolves the failing numeric ID to its resource name so the message identifies the
        // missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
