/*
 * Binds the infoDialog layout: a FrameLayout root with six TextViews, an ImageView, an
 * InfoDialogView and two Buttons. bind checks the ten children in a fixed order and builds the
 * object only when all are present; otherwise it throws a NullPointerException naming the first
 * missing ID. The two inflate overloads create the hierarchy, optionally attach it, and then
 * always hand it to bind, and getRoot returns the FrameLayout that bind received.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

import com.ixvoza.gui.InfoDialogView;

public final class InfoDialogBinding {
    private final FrameLayout root;

    public final TextView titleText;
    public final TextView messageText;
    public final TextView detailText;
    public final TextView valueText;
    public final TextView labelText;
    public final TextView summaryText;
    public final ImageView iconView;
    public final InfoDialogView infoDialog;
    public final Button primaryButton;
    public final Button secondaryButton;

    private InfoDialogBinding(FrameLayout root, TextView titleText, TextView messageText,
            TextView detailText, TextView valueText, TextView labelText, TextView summaryText,
            ImageView iconView, InfoDialogView infoDialog, Button primaryButton,
            Button secondaryButton) {
        this.root = root;
        this.titleText = titleText;
        this.messageText = messageText;
        this.detailText = detailText;
        this.valueText = valueText;
        this.labelText = labelText;
        this.summaryText = summaryText;
        this.iconView = iconView;
        this.infoDialog = infoDialog;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    /**
     * Each lookup first stores its ID in id, so a null result leaves that ID for the message.
     * Example: if dialogIconView is absent, the six text lookups succeed and id becomes
     * ViewIds.dialogIconView. The InfoDialogView and button lookups never run.
     */
    public static InfoDialogBinding bind(View view) {
        int id = ViewIds.dialogTitleText;
        TextView titleText = (TextView) ViewFinder.findChildViewById(view, id);
        if (titleText != null) {
            id = ViewIds.dialogMessageText;
            TextView messageText = (TextView) ViewFinder.findChildViewById(view, id);
            if (messageText != null) {
                id = ViewIds.dialogDetailText;
                TextView detailText = (TextView) ViewFinder.findChildViewById(view, id);
                if (detailText != null) {
                    id = ViewIds.dialogValueText;
                    TextView valueText = (TextView) ViewFinder.findChildViewById(view, id);
                    if (valueText != null) {
                        id = ViewIds.dialogLabelText;
                        TextView labelText = (TextView) ViewFinder.findChildViewById(view, id);
                        if (labelText != null) {
                            id = ViewIds.dialogSummaryText;
                            TextView summaryText = (TextView) ViewFinder.findChildViewById(view, id);
                            if (summaryText != null) {
                                id = ViewIds.dialogIconView;
                                ImageView iconView = (ImageView) ViewFinder.findChildViewById(view, id);
                                if (iconView != null) {
                                    id = ViewIds.dialogInfoView;
                                    // The cast needs the layout to declare an InfoDialogView, or a
                                    // subclass of it, at this ID; a plain View here would throw a
                                    // ClassCastException.
                                    InfoDialogView infoDialog = (InfoDialogView) ViewFinder.findChildViewById(view, id);
                                    if (infoDialog != null) {
                                        id = ViewIds.dialogPrimaryButton;
                                        Button primaryButton = (Button) ViewFinder.findChildViewById(view, id);
                                        if (primaryButton != null) {
                                            id = ViewIds.dialogSecondaryButton;
                                            Button secondaryButton = (Button) ViewFinder.findChildViewById(view, id);
                                            if (secondaryButton != null) {
                                                // The root is cast to FrameLayout only once every
                                                // child is found, so getRoot can return the typed
                                                // root without callers casting it again.
                                                return new InfoDialogBinding((FrameLayout) view, titleText, messageText,
                                                        detailText, valueText, labelText, summaryText, iconView,
                                                        infoDialog, primaryButton, secondaryButton);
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
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Builds a detached hierarchy. With a null parent, no layout params come from a parent, and
     * the false flag keeps the null from ever reaching addView.
     */
    public static InfoDialogBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static InfoDialogBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean state) {
        // The attach argument is always false here, and attaching is done by hand below. That way
        // bind receives the inflated root, not the parent. A true state with a null viewGroup
        // fails in addView.
        View view = layoutInflater.inflate(LayoutIds.infoDialog, viewGroup, false);
        if (state) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    public FrameLayout getRoot() {
        return root;
    }
}
