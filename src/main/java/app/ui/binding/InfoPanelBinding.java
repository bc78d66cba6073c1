/*
 * Collects four image views, a message text and a custom dialog view from an inflated panel and
 * keeps them in final public fields, with the panel cast to LinearLayout. bind is the only
 * factory. It checks each child in turn and refuses to build a binding when any of them is absent,
 * so a returned instance never holds a null field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoza.gui.InfoDialogView;

import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class InfoPanelBinding {
    /**
     * Exposed only through getRoot; it is the exact view passed to bind.
     */
    private final LinearLayout root;
    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final TextView messageText;
    /**
     * A custom view type found by id like the others; the cast in bind requires the view under
     * that id to be this class or a subclass.
     */
    public final InfoDialogView infoDialog;
    public final ImageView startIcon;
    public final ImageView endIcon;

    private InfoPanelBinding(LinearLayout root,
                             ImageView leftIcon,
                             ImageView rightIcon,
                             TextView messageText,
                             InfoDialogView infoDialog,
                             ImageView startIcon,
                             ImageView endIcon) {
        this.root = root;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.messageText = messageText;
        this.infoDialog = infoDialog;
        this.startIcon = startIcon;
        this.endIcon = endIcon;
    }

    /**
     * Resolves the left icon, right icon, message, dialog, start icon and end icon in that order.
     * The first null lookup throws NullPointerException with the full resource name of that id
     * appended to the fixed prefix. A layout lacking several of them therefore reports only the
     * earliest in this order.
     */
    public static InfoPanelBinding bind(View view) {
        ImageView leftIcon = (ImageView) ViewFinder.findChildViewById(view, ViewIds.infoPanelLeftIcon);
        if (leftIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.infoPanelLeftIcon)));
        }
        ImageView rightIcon = (ImageView) ViewFinder.findChildViewById(view, ViewIds.infoPanelRightIcon);
        if (rightIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.infoPanelRightIcon)));
        }
        TextView messageText = (TextView) ViewFinder.findChildViewById(view, ViewIds.infoPanelMessage);
        if (messageText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.infoPanelMessage)));
        }
        InfoDialogView infoDialog = (InfoDialogView) ViewFinder.findChildViewById(view, ViewIds.infoPanelInfoDialog);
        if (infoDialog == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.infoPanelInfoDialog)));
        }
        ImageView startIcon = (ImageView) ViewFinder.findChildViewById(view, ViewIds.infoPanelStartIcon);
        if (startIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.infoPanelStartIcon)));
        }
        ImageView endIcon = (ImageView) ViewFinder.findChildViewById(view, ViewIds.infoPanelEndIcon);
        if (endIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.infoPanelEndIcon)));
        }
        // Throws ClassCastException if the panel itself is not a LinearLayout.
        return new InfoPanelBinding((LinearLayout) view, leftIcon, rightIcon, messageText, infoDialog, startIcon, endIcon);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
