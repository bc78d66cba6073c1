/*
 * Pairs a TableLayout with the single progress bar found inside it. bind throws
 * NullPointerException naming the id if the bar is absent, and ClassCastException if the root is
 * not a TableLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;

import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class ProgressTableBinding {
    private final TableLayout root;
    public final ProgressBar progressBar;

    private ProgressTableBinding(TableLayout root, ProgressBar progressBar) {
        this.root = root;
        this.progressBar = progressBar;
    }

    /**
     * The bar is looked up before the root is cast, so an absent bar is reported even when the
     * root type is also wrong.
     */
    public static ProgressTableBinding bind(View view) {
        ProgressBar progressBar = (ProgressBar) ViewFinder.findChildViewById(view, ViewIds.progressTableBar);
        if (progressBar == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.progressTableBar)));
        }
        return new ProgressTableBinding((TableLayout) view, progressBar);
    }

    public TableLayout getRoot() {
        return root;
    }
}
