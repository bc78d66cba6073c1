/*
 * Holds typed references to the views of one inflated result screen, so callers reach them without
 * repeated lookups. inflate builds the view tree from LayoutIds.i and hands its root to bind. bind
 * looks up sixteen child IDs in a fixed order and wraps each included row in its own binding
 * class. It builds the instance only once every child has been found. The first ID that cannot be
 * found stops the chain and raises a NullPointerException naming that ID, so a caller gets either
 * a complete binding or none.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ixvoza.gui.BNetzAResultView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class BNetzAResultBinding {
    /**
     * The view that bind received and searched. It is kept private, exposed only through getRoot,
     * and expected to be a RelativeLayout.
     */
    private final RelativeLayout rootView;

    public final BNetzAResultView resultView;

    public final Button firstButton;

    public final Button secondButton;

    public final Button thirdButton;

    public final CoordinatorLayout snackbarLayout;

    /**
     * firstRow, secondRow, thirdRow, headerRow, summaryRow, detailRow and footerRow hold binding
     * objects, not views. Each is made by passing the found include view to that class's bind, so
     * their inner views are reached through those objects' fields.
     */
    public final InfoPanelBinding firstRow;

    public final ProgressTableBinding2 secondRow;

    public final ButtonPanelBinding thirdRow;

    public final TableHeaderBinding headerRow;

    public final TextView titleText;

    public final TextView subtitleText;

    public final ShadowButtonsBinding summaryRow;

    public final CoverageDetailsBinding detailRow;

    public final LinearLayout buttonBar;

    public final ToolbarBinding footerRow;

    public final View extraView;

    /**
     * Private, so instances come only from bind. By that point every argument has been checked to
     * be non-null and found under the same root.
     */
    private BNetzAResultBinding(RelativeLayout rootView, BNetzAResultView resultView, Button firstButton,
            Button secondButton, Button thirdButton, CoordinatorLayout snackbarLayout,
            InfoPanelBinding firstRow, ProgressTableBinding2 secondRow, ButtonPanelBinding thirdRow,
            TableHeaderBinding headerRow, TextView titleText, TextView subtitleText,
            ShadowButtonsBinding summaryRow, CoverageDetailsBinding detailRow, LinearLayout buttonBar,
            ToolbarBinding footerRow, View extraView) {
        this.rootView = rootView;
        this.resultView = resultView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.snackbarLayout = snackbarLayout;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
        this.headerRow = headerRow;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.summaryRow = summaryRow;
        this.detailRow = detailRow;
        this.buttonBar = buttonBar;
        this.footerRow = footerRow;
        this.extraView = extraView;
    }

    /**
     * Returns the same view that bind searched, typed as RelativeLayout. This is the view to place
     * in a window or container.
     */
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the inflater has no container to build layout params from, and
     * the root stays detached.
     */
    public static BNetzAResultBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BNetzAResultBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params for the root, while
        // attachToRoot stays false. With attachToRoot true the inflater would return parent, and
        // bind would then search the wrong root.
        View root = inflater.inflate(LayoutIds.i, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws a
        // NullPointerException. The one-argument overload always passes false, so it never reaches
        // this branch.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup first stores its ID in id, so whichever lookup returns null leaves that ID
     * behind when control drops out of the nested ifs. For example, if resultView and firstButton
     * are found but secondButton is not, id still holds ViewIds.secondButton and the exception
     * names that view. A view of the wrong class fails earlier, with a ClassCastException at its
     * cast.
     */
    public static BNetzAResultBinding bind(View rootView) {
        int id = ViewIds.resultView;
        BNetzAResultView resultView = (BNetzAResultView) ViewFinder.findChildView(rootView, id);
        if (resultView != null) {
            id = ViewIds.firstButton;
            Button firstButton = (Button) ViewFinder.findChildView(rootView, id);
            if (firstButton != null) {
                id = ViewIds.secondButton;
                Button secondButton = (Button) ViewFinder.findChildView(rootView, id);
                if (secondButton != null) {
                    id = ViewIds.thirdButton;
                    Button thirdButton = (Button) ViewFinder.findChildView(rootView, id);
                    if (thirdButton != null) {
                        id = ViewIds.snackbarLayout;
                        CoordinatorLayout snackbarLayout = (CoordinatorLayout) ViewFinder.findChildView(rootView, id);
                        if (snackbarLayout != null) {
                            id = ViewIds.firstRow;
                            // Included rows are first found as plain views and only then passed to
                            // their binding's bind. An exception thrown there leaves this method
                            // before any later ID is checked.
                            View firstView = ViewFinder.findChildView(rootView, id);
                            if (firstView != null) {
                                InfoPanelBinding firstRow = InfoPanelBinding.bind(firstView);
                                id = ViewIds.secondRow;
                                View secondView = ViewFinder.findChildView(rootView, id);
                                if (secondView != null) {
                                    ProgressTableBinding2 secondRow = ProgressTableBinding2.bind(secondView);
                                    id = ViewIds.thirdRow;
                                    View thirdView = ViewFinder.findChildView(rootView, id);
                                    if (thirdView != null) {
                                        ButtonPanelBinding thirdRow = ButtonPanelBinding.bind(thirdView);
                                        // The header row is found under ViewIds.tableHeader, the
                                        // summary under ViewIds.shadowRow, the detail under
                                        // ViewIds.coverageRow and the footer under
                                        // ViewIds.includedToolbar. These field names do not follow
                                        // the ID names.
                                        id = ViewIds.tableHeader;
                                        View headView = ViewFinder.findChildView(rootView, id);
                                        if (headView != null) {
                                            TableHeaderBinding headerRow = TableHeaderBinding.bind(headView);
                                            id = ViewIds.resultTitle;
                                            TextView titleText = (TextView) ViewFinder.findChildView(rootView, id);
                                            if (titleText != null) {
                                                id = ViewIds.resultSubtitle;
                                                TextView subtitleText = (TextView) ViewFinder.findChildView(rootView, id);
                                                if (subtitleText != null) {
                                                    id = ViewIds.shadowRow;
                                                    View summaryView = ViewFinder.findChildView(rootView, id);
                                                    if (summaryView != null) {
                                                        ShadowButtonsBinding summaryRow = ShadowButtonsBinding.bind(summaryView);
                                                        id = ViewIds.coverageRow;
                                                        View detailView = ViewFinder.findChildView(rootView, id);
                                                        if (detailView != null) {
                                                            CoverageDetailsBinding detailRow = CoverageDetailsBinding.bind(detailView);
                                                            id = ViewIds.buttonBar;
                                                            LinearLayout buttonBar = (LinearLayout) ViewFinder.findChildView(rootView, id);
                                                            if (buttonBar != null) {
                                                                id = ViewIds.includedToolbar;
                                                                View footerView = ViewFinder.findChildView(rootView, id);
                                                                if (footerView != null) {
                                                                    ToolbarBinding footerRow = ToolbarBinding.bind(footerView);
                                                                    id = ViewIds.extraView;
                                                                    View extraView = ViewFinder.findChildView(rootView, id);
                                                                    if (extraView != null) {
                                                                        // The root is cast to RelativeLayout only here,
                                                                        // after every child lookup has succeeded. A missing
                                                                        // child is therefore reported before a wrong root
                                                                        // type.
                                                                        return new BNetzAResultBinding((RelativeLayout) rootView, resultView, firstButton, secondButton, thirdButton, snackbarLayout, firstRow, secondRow, thirdRow, headerRow, titleText, subtitleText, summaryRow, detailRow, buttonBar, footerRow, extraView);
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
        // getResourceName turns the numeric ID into its package:type/entry name for the message.
        // It throws Resources.NotFoundException for an ID that has no resource entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
