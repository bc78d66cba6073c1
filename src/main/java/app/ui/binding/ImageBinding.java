/*
 * Wraps one ImageView that is the whole layout, so root and imageView hold the same object;
 * inflateAndAttach inflates the layout and hands it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.res.LayoutIds;

public final class ImageBinding {

    private final ImageView root;

    public final ImageView imageView;

    private ImageBinding(ImageView root, ImageView imageView) {
        this.root = root;
        this.imageView = imageView;
    }

    public static ImageBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        ImageView imageView = (ImageView) rootView;
        return new ImageBinding(imageView, imageView);
    }

    public static ImageBinding inflateAndAttach(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the return value the inflated ImageView rather than the parent,
        // which the cast in bind needs; attaching is then done by hand.
        View root = inflater.inflate(LayoutIds.image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
