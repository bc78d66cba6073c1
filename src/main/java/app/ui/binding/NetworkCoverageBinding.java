/*
 * Binds a FrameLayout that holds two custom chart views plus two text views for signal and
 * quality, found by id through bind and kept in final fields. Every child must be present and of
 * the cast type; otherwise bind throws and no binding is created.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvoza.gui.NetworkCoverageView;
import com.ixvoza.gui.RatAverageView;

import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class NetworkCoverageBinding {

    private final FrameLayout root;

    public final NetworkCoverageView coverageView;
    public final RatAverageView averageView;
    public final TextView signalText;
    public final TextView qualityText;

    private NetworkCoverageBinding(FrameLayout root,
                                   NetworkCoverageView coverageView,
                                   RatAverageView averageView,
                                   TextView signalText,
                                   TextView qualityText) {
        this.root = root;
        this.coverageView = coverageView;
        this.averageView = averageView;
        this.signalText = signalText;
        this.qualityText = qualityText;
    }

    /**
     * Checks the coverage view, then the average view, then the signal and quality texts. The
     * first absent one ends the call with NullPointerException, whose message is the prefix
     * "Missing required view with ID: " followed by what Resources.getResourceName returns for
     * that id.
     */
    public static NetworkCoverageBinding bind(View view) {
        NetworkCoverageView coverageView =
                (NetworkCoverageView) ViewFinder.findChildViewById(view, ViewIds.networkCoverageView);
        if (coverageView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.networkCoverageView)));
        }

        RatAverageView averageView = (RatAverageView) ViewFinder.findChildViewById(view, ViewIds.networkCoverageAverage);
        if (averageView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.networkCoverageAverage)));
        }

        TextView signalText = (TextView) ViewFinder.findChildViewById(view, ViewIds.networkCoverageSignal);
        if (signalText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.networkCoverageSignal)));
        }

        TextView qualityText = (TextView) ViewFinder.findChildViewById(view, ViewIds.networkCoverageQuality);
        if (qualityText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.networkCoverageQuality)));
        }

        // The FrameLayout cast happens only here, after all four lookups succeeded.
        return new NetworkCoverageBinding(
                (FrameLayout) view,
                coverageView,
                averageView,
                signalText,
                qualityText);
    }
}
