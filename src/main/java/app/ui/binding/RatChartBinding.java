/*
 * Resolves a header, a chart view, a details layout and two average views from an inflated view
 * and stores them in final fields beside the uncast root. bind is the only way to create an
 * instance. It throws on the first child it cannot find, so instances always carry all five views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import com.ixvoza.gui.NetworkHeader;
import com.ixvoza.gui.RatAverageView;
import com.ixvoza.gui.RatChartView;

import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class RatChartBinding {

    /**
     * Kept as a plain View, so bind accepts a root of any class.
     */
    private final View root;

    public final NetworkHeader header;
    public final RatChartView chartView;
    /**
     * A container found by id inside the root, not the root itself.
     */
    public final LinearLayout detailsLayout;
    /**
     * Both averages share one class and differ only by the id each was found under: primaryAverage
     * comes from ratChartPrimaryAverage and secondaryAverage from ratChartSecondaryAverage.
     */
    public final RatAverageView primaryAverage;
    public final RatAverageView secondaryAverage;

    private RatChartBinding(View root,
                            NetworkHeader header,
                            RatChartView chartView,
                            LinearLayout detailsLayout,
                            RatAverageView primaryAverage,
                            RatAverageView secondaryAverage) {
        this.root = root;
        this.header = header;
        this.chartView = chartView;
        this.detailsLayout = detailsLayout;
        this.primaryAverage = primaryAverage;
        this.secondaryAverage = secondaryAverage;
    }

    /**
     * Checks the header, chart, details, primary average and secondary average in that order. A
     * null result throws NullPointerException with the full resource name of that id, and a view
     * of another class throws ClassCastException at its cast.
     */
    public static RatChartBinding bind(View view) {
        NetworkHeader header = (NetworkHeader) ViewFinder.findChildViewById(view, ViewIds.ratChartHeader);
        if (header == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.ratChartHeader)));
        }

        RatChartView chartView = (RatChartView) ViewFinder.findChildViewById(view, ViewIds.ratChartView);
        if (chartView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.ratChartView)));
        }

        LinearLayout detailsLayout = (LinearLayout) ViewFinder.findChildViewById(view, ViewIds.ratChartDetails);
        if (detailsLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.ratChartDetails)));
        }

        RatAverageView primaryAverage =
                (RatAverageView) ViewFinder.findChildViewById(view, ViewIds.ratChartPrimaryAverage);
        if (primaryAverage == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.ratChartPrimaryAverage)));
        }

        RatAverageView secondaryAverage =
                (RatAverageView) ViewFinder.findChildViewById(view, ViewIds.ratChartSecondaryAverage);
        if (secondaryAverage == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.ratChartSecondaryAverage)));
        }

        return new RatChartBinding(view, header, chartView, detailsLayout, primaryAverage, secondaryAverage);
    }
}
