/*
 * Checks that a ConstraintLayout holds two Buttons and keeps them in final fields, so callers read
 * them directly instead of searching again. bind is the only way to build one, and it throws a
 * NullPointerException naming the first child it could not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.ViewIds;
import app.ui.util.ViewFinder;

/**
 * root and container are the same ConstraintLayout.
 */
public final class ButtonPairBinding {
    private final ConstraintLayout root;

    public final ConstraintLayout container;
    public final Button firstButton;
    public final Button secondButton;

    private ButtonPairBinding(ConstraintLayout root, ConstraintLayout contentLayout,
            Button firstButton, Button secondButton) {
        this.root = root;
        this.container = contentLayout;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }

    public static ButtonPairBinding bind(View view) {
        // The cast needs a ConstraintLayout, so any other root type ends bind with a
        // ClassCastException before any child is looked up.
        ConstraintLayout contentLayout = (ConstraintLayout) view;
        int id = ViewIds.pairFirstButton;
        Button firstButton = (Button) ViewFinder.findChildViewById(view, id);
        if (firstButton != null) {
            id = ViewIds.pairSecondButton;
            Button secondButton = (Button) ViewFinder.findChildViewById(view, id);
            if (secondButton != null) {
                // The same view is passed twice, once as root and once as container.
                return new ButtonPairBinding(contentLayout, contentLayout, firstButton, secondButton);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
