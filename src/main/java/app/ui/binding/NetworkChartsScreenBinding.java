/*
 * Binds a scrolling statistics screen whose ScrollView root holds two XLabelLineChartViews, a
 * DataBarChartView, four NetworkHeader views, two ViewStub placeholders, two LinearLayouts and
 * eight TextViews. bind looks up these nineteen children one by one and builds the object only
 * when every one is present. Otherwise it reports the first missing ID in a NullPointerException.
 * inflate creates the networkChartsScreen layout, optionally attaches it to a parent, and then
 * runs bind, so both paths give callers the same fully filled fields, with getRoot exposing the
 * ScrollView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

import com.evnedex.libs.gui.chart.charts.XLabelLineChartView;
import com.ixvoza.gui.DataBarChartView;
import com.ixvoza.gui.NetworkHeader;

public final class NetworkChartsScreenBinding {
    /**
     * The view bind received and searched for all nineteen children; it is cast to ScrollView only
     * after every lookup succeeds.
     */
    private final ScrollView root;

    /**
     * Both line charts share a type, so only their IDs, chartsPrimaryChart and
     * chartsSecondaryChart, decide which field each one lands in.
     */
    public final XLabelLineChartView primaryChart;
    public final XLabelLineChartView secondaryChart;
    public final DataBarChartView barChart;
    /**
     * header1 to header4 take the views found at chartsHeader1 to chartsHeader4, in that order.
     */
    public final NetworkHeader header1;
    public final NetworkHeader header2;
    public final NetworkHeader header3;
    public final NetworkHeader header4;
    /**
     * Holds the ViewStub placeholder itself, not the view it later inflates. bind expects both
     * stubs to be uninflated. Once ViewStub.inflate replaces a stub in its parent, the lookup at
     * this ID no longer yields a ViewStub, and a fresh bind on that hierarchy would fail.
     */
    public final ViewStub firstStub;
    public final ViewStub secondStub;
    public final TextView titleView;
    public final LinearLayout topLayout;
    public final TextView valueText;
    public final TextView unitText;
    public final LinearLayout detailLayout;
    public final TextView statusText;
    public final TextView infoText;
    public final TextView footerText;
    public final TextView noteText;
    public final TextView captionText;

    /**
     * The twenty arguments are matched by position. Several neighbours share a type, such as the
     * eight TextViews and four headers, so a reordering here would compile and quietly swap views
     * between fields.
     */
    private NetworkChartsScreenBinding(ScrollView root, XLabelLineChartView primaryChart,
            XLabelLineChartView secondaryChart, DataBarChartView barChart, NetworkHeader header1,
            NetworkHeader header2, NetworkHeader header3, NetworkHeader header4, ViewStub firstStub,
            ViewStub secondStub, TextView titleView, LinearLayout topLayout, TextView valueText,
            TextView unitText, LinearLayout detailLayout, TextView statusText, TextView infoText,
            TextView footerText, TextView noteText, TextView captionText) {

        this.root = root;
        this.primaryChart = primaryChart;
        this.secondaryChart = secondaryChart;
        this.barChart = barChart;
        this.header1 = header1;
        this.header2 = header2;
        this.header3 = header3;
        this.header4 = header4;
        this.firstStub = firstStub;
        this.secondStub = secondStub;
        this.titleView = titleView;
        this.topLayout = topLayout;
        this.valueText = valueText;
        this.unitText = unitText;
        this.detailLayout = detailLayout;
        this.statusText = statusText;
        this.infoText = infoText;
        this.footerText = footerText;
        this.noteText = noteText;
        this.captionText = captionText;
    }

    /**
     * The nineteen lookups are nested, and id is updated before each one. When a lookup returns
     * null, control falls out of every enclosing if to the single throw, with id still naming that
     * child. Example: all charts and headers are found but chartsFirstStub is missing, so id stays
     * ViewIds.chartsFirstStub and the remaining eleven lookups never run.
     */
    public static NetworkChartsScreenBinding bind(View view) {
        int id = ViewIds.chartsPrimaryChart;
        XLabelLineChartView primaryChart = (XLabelLineChartView) ViewFinder.findChildViewById(view, id);
        if (primaryChart != null) {
            id = ViewIds.chartsSecondaryChart;
            XLabelLineChartView secondaryChart = (XLabelLineChartView) ViewFinder.findChildViewById(view, id);
            if (secondaryChart != null) {
                id = ViewIds.chartsBarChart;
                DataBarChartView barChart = (DataBarChartView) ViewFinder.findChildViewById(view, id);
                if (barChart != null) {
                    id = ViewIds.chartsHeader1;
                    NetworkHeader header1 = (NetworkHeader) ViewFinder.findChildViewById(view, id);
                    if (header1 != null) {
                        id = ViewIds.chartsHeader2;
                        NetworkHeader header2 = (NetworkHeader) ViewFinder.findChildViewById(view, id);
                        if (header2 != null) {
                            id = ViewIds.chartsHeader3;
                            NetworkHeader header3 = (NetworkHeader) ViewFinder.findChildViewById(view, id);
                            if (header3 != null) {
                                id = ViewIds.chartsHeader4;
                                NetworkHeader header4 = (NetworkHeader) ViewFinder.findChildViewById(view, id);
                                if (header4 != null) {
                                    id = ViewIds.chartsFirstStub;
                                    ViewStub firstStub = (ViewStub) ViewFinder.findChildViewById(view, id);
                                    if (firstStub != null) {
                                        id = ViewIds.chartsSecondStub;
                                        ViewStub secondStub = (ViewStub) ViewFinder.findChildViewById(view, id);
                                        // Both stubs are required: a hierarchy where only the
                                        // first stub still exists fails here with chartsSecondStub
                                        // in the message.
                                        if (secondStub != null) {
                                            id = ViewIds.chartsTitleView;
                                            TextView titleView = (TextView) ViewFinder.findChildViewById(view, id);
                                            if (titleView != null) {
                                                id = ViewIds.chartsTopLayout;
                                                LinearLayout topLayout = (LinearLayout) ViewFinder.findChildViewById(view, id);
                                                if (topLayout != null) {
                                                    id = ViewIds.chartsValueText;
                                                    TextView valueText = (TextView) ViewFinder.findChildViewById(view, id);
                                                    if (valueText != null) {
                                                        id = ViewIds.chartsUnitText;
                                                        TextView unitText = (TextView) ViewFinder.findChildViewById(view, id);
                                                        if (unitText != null) {
                                                            id = ViewIds.chartsDetailLayout;
                                                            LinearLayout detailLayout = (LinearLayout) ViewFinder.findChildViewById(view, id);
                                                            if (detailLayout != null) {
                                                                id = ViewIds.chartsStatusText;
                                                                TextView statusText = (TextView) ViewFinder.findChildViewById(view, id);
                                                                if (statusText != null) {
                                                                    id = ViewIds.chartsInfoText;
                                                                    TextView infoText = (TextView) ViewFinder.findChildViewById(view, id);
                                                                    if (infoText != null) {
                                                                        id = ViewIds.chartsFooterText;
                                                                        TextView footerText = (TextView) ViewFinder.findChildViewById(view, id);
                                                                        if (footerText != null) {
                                                                            id = ViewIds.chartsNoteText;
                                                                            TextView noteText = (TextView) ViewFinder.findChildViewById(view, id);
                                                                            if (noteText != null) {
                                                                                id = ViewIds.chartsCaptionText;
                                                                                TextView captionText = (TextView) ViewFinder.findChildViewById(view, id);
                                                                                if (captionText != null) {
                                                                                    // The ScrollView cast comes last, after all nineteen
                                                                                    // children are confirmed. A wrongly typed root
                                                                                    // therefore shows up as a ClassCastException only
                                                                                    // for an otherwise complete layout.
                                                                                    return new NetworkChartsScreenBinding((ScrollView) view, primaryChart,
                                                                                            secondaryChart, barChart, header1, header2, header3, header4, firstStub, secondStub, titleView,
                                                                                            topLayout, valueText, unitText, detailLayout, statusText, infoText, footerText, noteText, captionText);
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
            }
        }
        // getResourceName turns the numeric ID into its package:type/name string for a readable
        // message. This line runs only after some lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static NetworkChartsScreenBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean state) {
        // The parent, if given, supplies layout params while attachToRoot stays false. addView
        // attaches the view only when state is true, and then viewGroup must not be null.
        View view = layoutInflater.inflate(LayoutIds.networkChartsScreen, viewGroup, false);
        if (state) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    /**
     * Returns the ScrollView given to bind; after inflate, that is the freshly inflated layout
     * root.
     */
    public ScrollView getRoot() {
        return root;
    }
}
