/*
 * Binds a layout whose root is a TableLayout: bind looks up nineteen required child views by id in
 * a fixed order. If all are found, it stores them with the root in a new instance whose public
 * final fields callers use directly. The first id that finds no view ends the lookup with a
 * NullPointerException naming that id's resource, and no instance is created.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class ProgressTableBinding2 {
    @NonNull
    private final TableLayout tableRoot;

    /**
     * Every public view field is final and non-null once bind returns, so callers need no null
     * checks.
     */
    @NonNull
    public final ProgressBar progressFirst;

    @NonNull
    public final ProgressBar progressSecond;

    @NonNull
    public final ProgressBar progressThird;


    @NonNull
    public final RelativeLayout layoutFirst;

    @NonNull
    public final TextView labelFirst;

    @NonNull
    public final TextView labelSecond;

    /**
     * The only TableRow; the other containers are RelativeLayout or LinearLayout.
     */
    @NonNull
    public final TableRow rowFourth;

    @NonNull
    public final RelativeLayout layoutSecond;

    @NonNull
    public final ImageView imageFirst;

    @NonNull
    public final TextView labelThird;

    @NonNull
    public final TextView labelFourth;

    @NonNull
    public final LinearLayout layoutThird;

    @NonNull
    public final TextView labelFifth;

    @NonNull
    public final TextView labelSixth;

    @NonNull
    public final TextView labelSeventh;

    @NonNull
    public final TextView labelEighth;

    @NonNull
    public final RelativeLayout layoutFourth;

    @NonNull
    public final TextView labelNinth;

    @NonNull
    public final TextView labelTenth;

    /**
     * Private, so instances come only from bind, which ensures every argument was found.
     */
    private ProgressTableBinding2(
            @NonNull TableLayout tableRoot,
            @NonNull ProgressBar progressFirst,
            @NonNull ProgressBar progressSecond,
            @NonNull ProgressBar progressThird,
            @NonNull RelativeLayout layoutFirst,
            @NonNull TextView labelFirst,
            @NonNull TextView labelSecond,
            @NonNull TableRow rowFourth,
            @NonNull RelativeLayout layoutSecond,
            @NonNull ImageView imageFirst,
            @NonNull TextView labelThird,
            @NonNull TextView labelFourth,
            @NonNull LinearLayout layoutThird,
            @NonNull TextView labelFifth,
            @NonNull TextView labelSixth,
            @NonNull TextView labelSeventh,
            @NonNull TextView labelEighth,
            @NonNull RelativeLayout layoutFourth,
            @NonNull TextView labelNinth,
            @NonNull TextView labelTenth) {
        // Only stores the references; no view is looked up or checked here.
        this.tableRoot = tableRoot;
        this.progressFirst = progressFirst;
        this.progressSecond = progressSecond;
        this.progressThird = progressThird;
        this.layoutFirst = layoutFirst;
        this.labelFirst = labelFirst;
        this.labelSecond = labelSecond;
        this.rowFourth = rowFourth;
        this.layoutSecond = layoutSecond;
        this.imageFirst = imageFirst;
        this.labelThird = labelThird;
        this.labelFourth = labelFourth;
        this.layoutThird = layoutThird;
        this.labelFifth = labelFifth;
        this.labelSixth = labelSixth;
        this.labelSeventh = labelSeventh;
        this.labelEighth = labelEighth;
        this.layoutFourth = layoutFourth;
        this.labelNinth = labelNinth;
        this.labelTenth = labelTenth;
    }

    @NonNull
    public static ProgressTableBinding2 bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it still names the view that
        // was missing.
        int id;
        // Any break leaves this block, skips construction and goes straight to the error after it.
        missingId: {
            // Lookups run in field order, so when several views are missing only the first one in
            // that order is reported.
            id = ViewIds.progress_first;
            // A view with this id but of another type fails the cast with ClassCastException
            // instead of the missing-view error.
            ProgressBar progressFirst = (ProgressBar) ViewFinder.findChildView(rootView, id);
            if (progressFirst == null) {
                break missingId;
            }

            // Each later lookup repeats the pattern of recording the id, looking it up and
            // breaking on null; setting the id before the lookup is what keeps the error message
            // accurate.
            id = ViewIds.progress_second;
            ProgressBar progressSecond = (ProgressBar) ViewFinder.findChildView(rootView, id);
            if (progressSecond == null) {
                break missingId;
            }

            id = ViewIds.progress_third;
            ProgressBar progressThird = (ProgressBar) ViewFinder.findChildView(rootView, id);
            if (progressThird == null) {
                break missingId;
            }

            id = ViewIds.layout_first;
            RelativeLayout layoutFirst = (RelativeLayout) ViewFinder.findChildView(rootView, id);
            if (layoutFirst == null) {
                break missingId;
            }

            id = ViewIds.label_first;
            TextView labelFirst = (TextView) ViewFinder.findChildView(rootView, id);
            if (labelFirst == null) {
                break missingId;
            }

            id = ViewIds.label_second;
            TextView labelSecond = (TextView) ViewFinder.findChildView(rootView, id);
            if (labelSecond == null) {
                break missingId;
            }

            id = ViewIds.row_fourth;
            TableRow rowFourth = (TableRow) ViewFinder.findChildView(rootView, id);
            if (rowFourth == null) {
                break missingId;
            }

            id = ViewIds.layout_second;
            RelativeLayout layoutSecond = (RelativeLayout) ViewFinder.findChildView(rootView, id);
            if (layoutSecond == null) {
                break missingId;
            }

            id = ViewIds.image_first;
            ImageView imageFirst = (ImageView) ViewFinder.findChildView(rootView, id);
            if (imageFirst == null) {
                break missingId;
            }

            id = ViewIds.label_third;
            TextView labelThird = (TextView) ViewFinder.findChildView(rootView, id);
            if (labelThird == null) {
                break missingId;
            }

            id = ViewIds.label_fourth;
            TextView labelFourth = (TextView) ViewFinder.findChildView(rootView, id);
            if (labelFourth == null) {
                break missingId;
            }

            id = ViewIds.layout_third;
            LinearLayout layoutThird = (LinearLayout) ViewFinder.findChildView(rootView, id);
            if (layoutThird == null) {
                break missingId;
            }

            id = ViewIds.label_fifth;
            TextView labelFifth = (TextView) ViewFinder.findChildView(rootView, id);
            if (labelFifth == null) {
                break missingId;
            }

            id = ViewIds.label_sixth;
            TextView labelSixth = (TextView) ViewFinder.findChildView(rootView, id);
            if (labelSixth == null) {
                break missingId;
            }

            id = ViewIds.label_seventh;
            TextView labelSeventh = (TextView) ViewFinder.findChildView(rootView, id);
            if (labelSeventh == null) {
                break missingId;
            }

            id = ViewIds.label_eighth;
            TextView labelEighth = (TextView) ViewFinder.findChildView(rootView, id);
            if (labelEighth == null) {
                break missingId;
            }

            id = ViewIds.layout_fourth;
            RelativeLayout layoutFourth = (RelativeLayout) ViewFinder.findChildView(rootView, id);
            if (layoutFourth == null) {
                break missingId;
            }

            id = ViewIds.label_ninth;
            TextView labelNinth = (TextView) ViewFinder.findChildView(rootView, id);
            if (labelNinth == null) {
                break missingId;
            }

            // The last required view; reaching the return below means all nineteen were found.
            id = ViewIds.label_tenth;
            TextView labelTenth = (TextView) ViewFinder.findChildView(rootView, id);
            if (labelTenth == null) {
                break missingId;
            }

            // The root itself must be a TableLayout, or this cast throws ClassCastException.
            return new ProgressTableBinding2((TableLayout) rootView, progressFirst, progressSecond,
                    progressThird, layoutFirst, labelFirst, labelSecond, rowFourth, layoutSecond,
                    imageFirst, labelThird, labelFourth, layoutThird, labelFifth, labelSixth,
                    labelSeventh, labelEighth, layoutFourth, labelNinth, labelTenth);
        }
        // Turns the numeric id into its package:type/name form for the message; an id the
        // resources do not know throws Resources.NotFoundException here instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers see a NullPointerException whenever the layout lacks any required view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
