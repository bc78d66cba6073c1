/*
 * Gathers two progress bars and two text views, for download and upload, from a given view through
 * bind and keeps them in final fields. The root is kept as a plain View with no cast, so any view
 * type is accepted as the container as long as the four children are found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class DualProgressBinding {

    private final View root;

    public final ProgressBar downloadBar;
    public final ProgressBar uploadBar;
    public final TextView downloadText;
    public final TextView uploadText;

    private DualProgressBinding(View root,
                                ProgressBar downloadBar,
                                ProgressBar uploadBar,
                                TextView downloadText,
                                TextView uploadText) {
        this.root = root;
        this.downloadBar = downloadBar;
        this.uploadBar = uploadBar;
        this.downloadText = downloadText;
        this.uploadText = uploadText;
    }

    /**
     * Looks up the bars first and the texts second. The first id that yields null aborts with a
     * NullPointerException naming that id's resource, so later ids are not checked. Each found
     * view must be of the cast type, or a ClassCastException follows.
     */
    public static DualProgressBinding bind(View view) {
        ProgressBar downloadBar = (ProgressBar) ViewFinder.findChildViewById(view, ViewIds.dualProgressDownloadBar);
        if (downloadBar == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.dualProgressDownloadBar)));
        }

        ProgressBar uploadBar = (ProgressBar) ViewFinder.findChildViewById(view, ViewIds.dualProgressUploadBar);
        if (uploadBar == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.dualProgressUploadBar)));
        }

        TextView downloadText = (TextView) ViewFinder.findChildViewById(view, ViewIds.dualProgressDownloadText);
        if (downloadText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.dualProgressDownloadText)));
        }

        TextView uploadText = (TextView) ViewFinder.findChildViewById(view, ViewIds.dualProgressUploadText);
        if (uploadText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.dualProgressUploadText)));
        }

        // The view itself is stored uncast, so no LinearLayout or other container check happens
        // here.
        return new DualProgressBinding(view, downloadBar, uploadBar, downloadText, uploadText);
    }
}
