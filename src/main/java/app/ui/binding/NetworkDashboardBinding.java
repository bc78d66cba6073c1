/*
 * Gathers the views of a scrolling network dashboard: two bar charts, six NetworkHeader views,
 * several text views and two ViewStub placeholders. inflate builds the tree from LayoutIds.L and
 * hands the root to bind. bind checks seventeen child IDs in order and casts the root to
 * ScrollView only after all of them are found. The first ID that returns null is named in a
 * NullPointerException, so a caller gets either a complete binding or none.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvoza.gui.CallBarChartView;
import com.ixvoza.gui.DataBarChartView;
import com.ixvoza.gui.NetworkHeader;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class NetworkDashboardBinding {
    /**
     * The view bind searched, returned by getRoot and expected to be a ScrollView.
     */
    private final ScrollView rootScroll;

    public final CallBarChartView callChart;

    public final DataBarChartView dataChart;

    /**
     * Looked up under ViewIds.infoDialog and cast to ImageView. The view with that ID in this
     * layout must therefore be an ImageView or a subclass of it.
     */
    public final ImageView chartIcon;

    public final FrameLayout chartFrame;

    /**
     * The six headers are separate fields, each under its own ID. There is no array, so code that
     * treats them alike has to name each one.
     */
    public final NetworkHeader firstHeader;

    public final NetworkHeader secondHeader;

    public final NetworkHeader thirdHeader;

    public final NetworkHeader fourthHeader;

    public final NetworkHeader fifthHeader;

    public final NetworkHeader sixthHeader;

    public final TextView titleText;

    public final TextView valueText;

    public final TextView captionText;

    /**
     * These fields hold the stubs themselves. Inflating a stub replaces it in the hierarchy, so
     * the inflated view comes from the stub's inflate() return value, not from these fields.
     */
    public final ViewStub firstStub;

    public final ViewStub secondStub;

    public final TextView footerText;

    public final TextView footerCaption;

    /**
     * Private, so only bind creates instances, after every lookup has returned a non-null view.
     */
    private NetworkDashboardBinding(ScrollView rootScroll, CallBarChartView callChart,
            DataBarChartView dataChart, ImageView chartIcon, FrameLayout chartFrame,
            NetworkHeader firstHeader, NetworkHeader secondHeader, NetworkHeader thirdHeader,
            NetworkHeader fourthHeader, NetworkHeader fifthHeader, NetworkHeader sixthHeader,
            TextView titleText, TextView valueText, TextView captionText, ViewStub firstStub,
            ViewStub secondStub, TextView footerText, TextView footerCaption) {
        this.rootScroll = rootScroll;
        this.callChart = callChart;
        this.dataChart = dataChart;
        this.chartIcon = chartIcon;
        this.chartFrame = chartFrame;
        this.firstHeader = firstHeader;
        this.secondHeader = secondHeader;
        this.thirdHeader = thirdHeader;
        this.fourthHeader = fourthHeader;
        this.fifthHeader = fifthHeader;
        this.sixthHeader = sixthHeader;
        this.titleText = titleText;
        this.valueText = valueText;
        this.captionText = captionText;
        this.firstStub = firstStub;
        this.secondStub = secondStub;
        this.footerText = footerText;
        this.footerCaption = footerCaption;
    }

    /**
     * Returns the same view bind received, typed as ScrollView.
     */
    public ScrollView getRoot() {
        return rootScroll;
    }

    public static NetworkDashboardBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so bind gets the layout root, not parent. Attaching then
        // happens on parent, which must be non-null when attachToParent is true.
        View root = inflater.inflate(LayoutIds.L, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * For example, if the charts, the frame and all six headers resolve but ViewIds.titleText does
     * not, id holds ViewIds.titleText when control reaches the throw. A found view of another
     * class fails instead with a ClassCastException at its cast.
     */
    public static NetworkDashboardBinding bind(View rootView) {
        int id = ViewIds.callChart;
        CallBarChartView callChart = (CallBarChartView) ViewFinder.findChildView(rootView, id);
        if (callChart != null) {
            id = ViewIds.dataChart;
            DataBarChartView dataChart = (DataBarChartView) ViewFinder.findChildView(rootView, id);
            if (dataChart != null) {
                id = ViewIds.infoDialog;
                ImageView chartIcon = (ImageView) ViewFinder.findChildView(rootView, id);
                if (chartIcon != null) {
                    id = ViewIds.chartFrame;
                    FrameLayout chartFrame = (FrameLayout) ViewFinder.findChildView(rootView, id);
                    if (chartFrame != null) {
                        id = ViewIds.firstHeader;
                        NetworkHeader firstHeader = (NetworkHeader) ViewFinder.findChildView(rootView, id);
                        if (firstHeader != null) {
                            id = ViewIds.secondHeader;
                            NetworkHeader secondHeader = (NetworkHeader) ViewFinder.findChildView(rootView, id);
                            if (secondHeader != null) {
                                id = ViewIds.thirdHeader;
                                NetworkHeader thirdHeader = (NetworkHeader) ViewFinder.findChildView(rootView, id);
                                if (thirdHeader != null) {
                                    id = ViewIds.fourthHeader;
                                    NetworkHeader fourthHeader = (NetworkHeader) ViewFinder.findChildView(rootView, id);
                                    if (fourthHeader != null) {
                                        id = ViewIds.fifthHeader;
                                        NetworkHeader fifthHeader = (NetworkHeader) ViewFinder.findChildView(rootView, id);
                                        if (fifthHeader != null) {
                                            id = ViewIds.sixthHeader;
                                            NetworkHeader sixthHeader = (NetworkHeader) ViewFinder.findChildView(rootView, id);
                                            if (sixthHeader != null) {
                                                id = ViewIds.titleText;
                                                TextView titleText = (TextView) ViewFinder.findChildView(rootView, id);
                                                if (titleText != null) {
                                                    id = ViewIds.valueText;
                                                    TextView valueText = (TextView) ViewFinder.findChildView(rootView, id);
                                                    if (valueText != null) {
                                                        id = ViewIds.captionText;
                                                        TextView captionText = (TextView) ViewFinder.findChildView(rootView, id);
                                                        if (captionText != null) {
                                                            id = ViewIds.permissionStub;
                                                            // bind expects both stubs to be uninflated. Once a
                                                            // stub has been replaced by its layout, this lookup
                                                            // no longer yields a ViewStub, and bind fails either
                                                            // on the null check or at the cast.
                                                            ViewStub firstStub = (ViewStub) ViewFinder.findChildView(rootView, id);
                                                            if (firstStub != null) {
                                                                id = ViewIds.appListStub;
                                                                ViewStub secondStub = (ViewStub) ViewFinder.findChildView(rootView, id);
                                                                if (secondStub != null) {
                                                                    id = ViewIds.footerText;
                                                                    TextView footerText = (TextView) ViewFinder.findChildView(rootView, id);
                                                                    if (footerText != null) {
                                                                        id = ViewIds.footerCaption;
                                                                        TextView footerCaption = (TextView) ViewFinder.findChildView(rootView, id);
                                                                        if (footerCaption != null) {
                                                                            // The root cast happens only after all seventeen
                                                                            // lookups, so missing children are reported before a
                                                                            // root of the wrong class.
                                                                            return new NetworkDashboardBinding((ScrollView) rootView, callChart, dataChart, chartIcon, chartFrame, firstHeader, secondHeader, thirdHeader, fourthHeader, fifthHeader, sixthHeader, titleText, valueText, captionText, firstStub, secondStub, footerText, footerCaption);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Converts the failing numeric ID to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
