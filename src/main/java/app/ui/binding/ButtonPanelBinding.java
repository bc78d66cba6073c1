/*
 * Looks up a retry button and a message text inside a given view and bundles them with that view,
 * cast to LinearLayout, as its root. bind is the only way to build an instance, since the
 * constructor is private.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class ButtonPanelBinding {
    private final LinearLayout root;
    public final Button retryButton;
    public final TextView messageText;

    private ButtonPanelBinding(LinearLayout root, Button retryButton, TextView messageText) {
        this.root = root;
        this.retryButton = retryButton;
        this.messageText = messageText;
    }

    /**
     * Lookups run in order, so when both views are absent only the retry button is reported. The
     * root cast throws ClassCastException unless the passed view is a LinearLayout.
     */
    public static ButtonPanelBinding bind(View view) {
        Button retryButton = (Button) ViewFinder.findChildViewById(view, ViewIds.buttonPanelRetryButton);
        if (retryButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.buttonPanelRetryButton)));
        }
        TextView messageText = (TextView) ViewFinder.findChildViewById(view, ViewIds.buttonPanelMessage);
        if (messageText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.buttonPanelMessage)));
        }
        return new ButtonPanelBinding((LinearLayout) view, retryButton, messageText);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
