/*
 * Binds a view holding an InfoDialogView and a message TextView, keeping whatever view was passed
 * as the root, with no cast to a layout type. inflate adds the infoDialogText layout straight into
 * the given parent and then binds that parent, so the two children are searched for starting from
 * the parent. The root is therefore the caller's own ViewGroup rather than a freshly inflated
 * view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

import com.ixvoza.gui.InfoDialogView;

public final class InfoDialogTextBinding {
    private final View root;

    public final InfoDialogView dialogView;
    public final TextView messageText;

    private InfoDialogTextBinding(View root, InfoDialogView dialogView, TextView messageText) {
        this.root = root;
        this.dialogView = dialogView;
        this.messageText = messageText;
    }

    public static InfoDialogTextBinding bind(View view) {
        // id is set before each of the two lookups, so the message names whichever child came back
        // null first.
        int id = ViewIds.infoDialogView;
        InfoDialogView dialogView = (InfoDialogView) ViewFinder.findChildViewById(view, id);
        if (dialogView != null) {
            id = ViewIds.infoMessageText;
            TextView messageText = (TextView) ViewFinder.findChildViewById(view, id);
            if (messageText != null) {
                return new InfoDialogTextBinding(view, dialogView, messageText);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    // Inflates the layout straight into the parent and binds the parent itself.
    public static InfoDialogTextBinding inflate(LayoutInflater layoutInflater, ViewGroup viewParent) {
        // This check gives a named error before the inflater ever sees a null parent, which
        // matters because this two-argument inflate attaches the new views to that parent.
        if (viewParent == null) {
            throw new NullPointerException("parent");
        }
        layoutInflater.inflate(LayoutIds.infoDialogText, viewParent);
        return bind(viewParent);
    }
}
