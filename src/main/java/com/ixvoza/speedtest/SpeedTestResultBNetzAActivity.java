/*
 * Result screen that adds a per-result panel and service feedback icons. When a result arrives,
 * the base handling runs first, then the R.id.bnetza panel is either filled with the result or
 * hidden, depending on the result type. Feedback icons come from passing the icmp and ping values
 * to FeedbackRating and its ratings to FeedbackIcons.
 */
package com.ixvoza.speedtest;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appseleration.speedtest.R;
import com.monitor.speedtest.results.SpeedTestResult;
import com.ixvoza.gui.BNetzAResultView;

public class SpeedTestResultBNetzAActivity extends SpeedTestResultActivity {

    private void showResult(SpeedTestResult result) {
        ((BNetzAResultView) findViewById(R.id.bnetza)).setResult(result);
    }

    private void hideResult() {
        findViewById(R.id.bnetza).setVisibility(View.GONE);
    }

    /**
     * Each of the four ImageViews gets the icon for its own category rating, computed from both
     * icmp and ping. The download-audio label depends on icmp alone.
     */
    @Override
    protected void updateFeedbackIcons(int icmp, int ping) {
        ((ImageView) findViewById(R.id.feedback_video)).setImageResource(FeedbackIcons.iconFor(FeedbackRating.videoRating(icmp, ping)));
        ((ImageView) findViewById(R.id.feedback_audio)).setImageResource(FeedbackIcons.iconFor(FeedbackRating.audioRating(icmp, ping)));
        ((ImageView) findViewById(R.id.feedback_browsing)).setImageResource(FeedbackIcons.iconFor(FeedbackRating.browsingRating(icmp, ping)));
        ((ImageView) findViewById(R.id.feedback_messaging)).setImageResource(FeedbackIcons.iconFor(FeedbackRating.messagingRating(icmp, ping)));
        ((TextView) findViewById(R.id.feedback_download_audio)).setText(FeedbackRating.downloadAudioLabel(icmp));
    }

    @Override
    protected void onResultReceived(SpeedTestResult result) {
        // The base handling runs before the panel is touched, so anything it sets up for the
        // result is in place first.
        super.onResultReceived(result);
        // Result type 0 fills the panel through BNetzAResultView.setResult, and any other type
        // sets the panel to GONE.
        if (result.getResultType() == 0) {
            showResult(result);
        } else {
            hideResult();
        }
    }
}
