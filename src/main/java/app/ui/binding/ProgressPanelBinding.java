/*
 * Binds a ConstraintLayout panel holding one progress bar and six text views for download, upload,
 * ping, jitter, packet loss and status. Instances come from bind on an existing view, or from
 * inflate and inflateAndAttach, which inflate the panel layout and then pass it to bind. All paths
 * end in bind, so its checks apply however the panel was created.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class ProgressPanelBinding {
    private final ConstraintLayout root;
    public final ProgressBar progressBar;
    public final TextView downloadText;
    public final TextView uploadText;
    public final TextView pingText;
    public final TextView jitterText;
    public final TextView packetLossText;
    public final TextView statusText;

    private ProgressPanelBinding(ConstraintLayout root, ProgressBar progressBar, TextView downloadText,
            TextView uploadText, TextView pingText, TextView jitterText, TextView packetLossText, TextView statusText) {
        this.root = root;
        this.progressBar = progressBar;
        this.downloadText = downloadText;
        this.uploadText = uploadText;
        this.pingText = pingText;
        this.jitterText = jitterText;
        this.packetLossText = packetLossText;
        this.statusText = statusText;
    }

    /**
     * Lookups run in field order, and the first null result throws NullPointerException naming
     * that id through Resources.getResourceName. A view of the wrong class under an id throws
     * ClassCastException at its cast instead.
     */
    public static ProgressPanelBinding bind(View view) {
        ProgressBar progressBar = (ProgressBar) ViewFinder.findChildViewById(view, ViewIds.progressPanelBar);
        if (progressBar == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.progressPanelBar)));
        }
        TextView downloadText = (TextView) ViewFinder.findChildViewById(view, ViewIds.progressPanelDownload);
        if (downloadText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.progressPanelDownload)));
        }
        TextView uploadText = (TextView) ViewFinder.findChildViewById(view, ViewIds.progressPanelUpload);
        if (uploadText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.progressPanelUpload)));
        }
        TextView pingText = (TextView) ViewFinder.findChildViewById(view, ViewIds.progressPanelPing);
        if (pingText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.progressPanelPing)));
        }
        TextView jitterText = (TextView) ViewFinder.findChildViewById(view, ViewIds.progressPanelJitter);
        if (jitterText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.progressPanelJitter)));
        }
        TextView packetLossText = (TextView) ViewFinder.findChildViewById(view, ViewIds.progressPanelPacketLoss);
        if (packetLossText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.progressPanelPacketLoss)));
        }
        TextView statusText = (TextView) ViewFinder.findChildViewById(view, ViewIds.progressPanelStatus);
        if (statusText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.progressPanelStatus)));
        }
        // The root cast to ConstraintLayout comes after every child has been found.
        return new ProgressPanelBinding((ConstraintLayout) view, progressBar, downloadText, uploadText, pingText,
                jitterText, packetLossText, statusText);
    }

    /**
     * Shorthand for inflateAndAttach with no parent and no attaching. With a null parent,
     * LayoutInflater builds no layout params for the root from the layout's attributes, so the
     * caller gets a detached panel and must add it to a container itself.
     */
    public static ProgressPanelBinding inflate(LayoutInflater inflater) {
        return inflateAndAttach(inflater, null, false);
    }

    public static ProgressPanelBinding inflateAndAttach(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach. With a non-null parent it still uses that parent
        // to build the root's layout params, and the view is added afterwards only when
        // attachToParent is true. This keeps the return value the panel root, which bind casts to
        // ConstraintLayout.
        View view = inflater.inflate(LayoutIds.progressPanel, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true while parent is null; inflate
            // never reaches this because it passes false.
            parent.addView(view);
        }
        return bind(view);
    }
}
