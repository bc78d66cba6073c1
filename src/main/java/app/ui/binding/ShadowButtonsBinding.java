/*
 * Checks that a FrameLayout holds two Buttons, an ImageView, a ShadowView and two TextViews, then
 * hands them out as final fields. There is no inflate method here, so callers must already have
 * the hierarchy and pass its root to bind. getRoot returns that root once bind has confirmed it is
 * a FrameLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.ViewIds;
import app.ui.util.ViewFinder;

import com.ixvoza.gui.ShadowView;

public final class ShadowButtonsBinding {
    private final FrameLayout root;

    public final Button leftButton;
    public final Button rightButton;
    public final ImageView imageView;
    public final ShadowView shadowView;
    public final TextView titleText;
    public final TextView subtitleText;

    private ShadowButtonsBinding(FrameLayout root, Button leftButton, Button rightButton,
            ImageView imageView, ShadowView shadowView, TextView titleText, TextView subtitleText) {
        this.root = root;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.imageView = imageView;
        this.shadowView = shadowView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    /**
     * Six lookups run in a fixed order, with id updated first each time, so a null result makes
     * the message name that child. Example: both buttons and the image are present but shadowView
     * is absent, so the message names ViewIds.shadowView and the two text lookups never run.
     */
    public static ShadowButtonsBinding bind(View view) {
        int id = ViewIds.shadowLeftButton;
        Button leftButton = (Button) ViewFinder.findChildViewById(view, id);
        if (leftButton != null) {
            id = ViewIds.shadowRightButton;
            Button rightButton = (Button) ViewFinder.findChildViewById(view, id);
            if (rightButton != null) {
                id = ViewIds.shadowImageView;
                ImageView imageView = (ImageView) ViewFinder.findChildViewById(view, id);
                if (imageView != null) {
                    id = ViewIds.shadowView;
                    // The layout must declare a ShadowView, or a subclass, at this ID for the cast
                    // to pass; any other view type throws a ClassCastException here.
                    ShadowView shadowView = (ShadowView) ViewFinder.findChildViewById(view, id);
                    if (shadowView != null) {
                        id = ViewIds.shadowTitleText;
                        TextView titleText = (TextView) ViewFinder.findChildViewById(view, id);
                        if (titleText != null) {
                            // Reads the shared ViewIds.subtitleText rather than a shadow-prefixed
                            // ID, the same ID ScrollTextBinding uses for its content text.
                            id = ViewIds.subtitleText;
                            TextView subtitleText = (TextView) ViewFinder.findChildViewById(view, id);
                            if (subtitleText != null) {
                                return new ShadowButtonsBinding((FrameLayout) view, leftButton, rightButton,
                                        imageView, shadowView, titleText, subtitleText);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public FrameLayout getRoot() {
        return root;
    }
}
