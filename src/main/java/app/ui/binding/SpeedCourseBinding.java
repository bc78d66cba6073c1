/*
 * Binds a LinearLayout speed panel holding a title, two speed gauges, a ping view, a details
 * layout and five text views. bind resolves each child by id, checks it, and passes it to the
 * private constructor, which renames several on the way. The constructor parameters use course and
 * label names, while the public fields use gauge, progress and text names. Every instance
 * therefore holds non-null views, and the root is available through getRoot.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoza.gui.PingCourseView;
import com.ixvoza.gui.SpeedCourseView;

import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class SpeedCourseBinding {

    private final LinearLayout root;

    public final TextView titleText;
    /**
     * Set from the constructor's downloadCourse argument, which is the view found under
     * speedCourseDownload.
     */
    public final SpeedCourseView downloadGauge;
    /**
     * Set from pingCourse, the view under speedCoursePing.
     */
    public final PingCourseView pingProgress;
    public final LinearLayout detailsLayout;
    /**
     * downloadText, uploadText and pingText take the downloadLabel, uploadLabel and pingLabel
     * arguments, while jitterLabel and lossLabel keep their names.
     */
    public final TextView downloadText;
    public final TextView uploadText;
    public final TextView pingText;
    public final TextView jitterLabel;
    public final TextView lossLabel;
    /**
     * Set from uploadCourse, the view under speedCourseUpload. It is the same class as
     * downloadGauge, and only its id tells the two apart.
     */
    public final SpeedCourseView uploadGauge;

    /**
     * The argument order differs from the field order: uploadCourse comes last, after the five
     * labels, so a call must follow this list rather than the field declarations.
     */
    private SpeedCourseBinding(LinearLayout root,
                               TextView titleText,
                               SpeedCourseView downloadCourse,
                               PingCourseView pingCourse,
                               LinearLayout detailsLayout,
                               TextView downloadLabel,
                               TextView uploadLabel,
                               TextView pingLabel,
                               TextView jitterLabel,
                               TextView lossLabel,
                               SpeedCourseView uploadCourse) {
        this.root = root;
        this.titleText = titleText;
        this.downloadGauge = downloadCourse;
        this.pingProgress = pingCourse;
        this.detailsLayout = detailsLayout;
        this.downloadText = downloadLabel;
        this.uploadText = uploadLabel;
        this.pingText = pingLabel;
        this.jitterLabel = jitterLabel;
        this.lossLabel = lossLabel;
        this.uploadGauge = uploadCourse;
    }

    /**
     * Resolves ten children in order: the title, the download gauge, the ping view, the details
     * layout, the five labels, then the upload gauge. The first null lookup throws
     * NullPointerException with the fixed prefix and that id's name from
     * Resources.getResourceName. The upload gauge is therefore reported only when all nine before
     * it were found.
     */
    public static SpeedCourseBinding bind(View view) {
        TextView titleText = (TextView) ViewFinder.findChildViewById(view, ViewIds.speedCourseTitle);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.speedCourseTitle)));
        }

        SpeedCourseView downloadCourse =
                (SpeedCourseView) ViewFinder.findChildViewById(view, ViewIds.speedCourseDownload);
        if (downloadCourse == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.speedCourseDownload)));
        }

        PingCourseView pingCourse = (PingCourseView) ViewFinder.findChildViewById(view, ViewIds.speedCoursePing);
        if (pingCourse == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.speedCoursePing)));
        }

        LinearLayout detailsLayout = (LinearLayout) ViewFinder.findChildViewById(view, ViewIds.speedCourseDetails);
        if (detailsLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.speedCourseDetails)));
        }

        TextView downloadLabel = (TextView) ViewFinder.findChildViewById(view, ViewIds.speedCourseDownloadLabel);
        if (downloadLabel == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.speedCourseDownloadLabel)));
        }

        TextView uploadLabel = (TextView) ViewFinder.findChildViewById(view, ViewIds.speedCourseUploadLabel);
        if (uploadLabel == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.speedCourseUploadLabel)));
        }

        TextView pingLabel = (TextView) ViewFinder.findChildViewById(view, ViewIds.speedCoursePingLabel);
        if (pingLabel == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.speedCoursePingLabel)));
        }

        TextView jitterLabel = (TextView) ViewFinder.findChildViewById(view, ViewIds.speedCourseJitterLabel);
        if (jitterLabel == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.speedCourseJitterLabel)));
        }

        TextView lossLabel = (TextView) ViewFinder.findChildViewById(view, ViewIds.speedCourseLossLabel);
        if (lossLabel == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.speedCourseLossLabel)));
        }

        SpeedCourseView uploadCourse = (SpeedCourseView) ViewFinder.findChildViewById(view, ViewIds.speedCourseUpload);
        if (uploadCourse == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ViewIds.speedCourseUpload)));
        }

        // The root is cast to LinearLayout only after all ten lookups passed, so a wrong root type
        // surfaces as ClassCastException at this point.
        return new SpeedCourseBinding(
                (LinearLayout) view,
                titleText,
                downloadCourse,
                pingCourse,
                detailsLayout,
                downloadLabel,
                uploadLabel,
                pingLabel,
                jitterLabel,
                lossLabel,
                uploadCourse);
    }

    /**
     * Returns the view given to bind, already typed as LinearLayout.
     */
    public LinearLayout getRoot() {
        return root;
    }
}
