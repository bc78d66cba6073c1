/*
 * Binds a ConstraintLayout holding two Buttons, a Toolbar, a title TextView and an included layout
 * that is bound further through ToolbarBinding. bind checks the five children in order and throws
 * a NullPointerException naming the first missing ID. inflate creates the toolbarButtons layout,
 * optionally attaches it to a parent, and then hands it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class ToolbarButtonsBinding {
    private final ConstraintLayout root;

    public final Button firstButton;
    public final Button secondButton;
    public final Toolbar toolbar;
    public final TextView titleText;
    public final ToolbarBinding contentBinding;

    private ToolbarButtonsBinding(ConstraintLayout root, Button firstButton, Button secondButton,
            Toolbar toolbar, TextView titleText, ToolbarBinding contentBinding) {
        this.root = root;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.contentBinding = contentBinding;
    }

    public static ToolbarButtonsBinding bind(View view) {
        // id is set before each lookup, so if a button, the toolbar or the title is missing, the
        // message names that ID and the later lookups are skipped.
        int id = ViewIds.toolbarFirstButton;
        Button firstButton = (Button) ViewFinder.findChildViewById(view, id);
        if (firstButton != null) {
            id = ViewIds.toolbarSecondButton;
            Button secondButton = (Button) ViewFinder.findChildViewById(view, id);
            if (secondButton != null) {
                id = ViewIds.buttonsToolbar;
                Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(view, id);
                if (toolbar != null) {
                    id = ViewIds.buttonsTitleText;
                    TextView titleText = (TextView) ViewFinder.findChildViewById(view, id);
                    if (titleText != null) {
                        id = ViewIds.toolbarContent;
                        // Fetched as a plain View because it is only handed on.
                        // ToolbarBinding.bind does its own checks, and any exception it throws
                        // passes out of this bind unchanged, after the other four children have
                        // already been found.
                        View contentView = ViewFinder.findChildViewById(view, id);
                        if (contentView != null) {
                            ToolbarBinding contentBinding = ToolbarBinding.bind(contentView);
                            // The root cast runs only after the nested bind succeeds, so a root
                            // that is not a ConstraintLayout is reported only once every child
                            // check has passed.
                            return new ToolbarButtonsBinding((ConstraintLayout) view, firstButton,
                                    secondButton, toolbar, titleText, contentBinding);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ToolbarButtonsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToParent controls only the manual addView. Inflating with false keeps the returned
        // view as the layout root that bind receives, and a true flag needs a non-null viewGroup.
        View view = layoutInflater.inflate(LayoutIds.toolbarButtons, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
