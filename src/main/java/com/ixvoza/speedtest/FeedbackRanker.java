/*
 * Turns a download and an upload reading into per-use ratings and bundles them with a duration
 * text into a SpeedTestFeedback, choosing each rating by fixed thresholds on both values.
 * createFeedback reads the two speeds from a TestResult and goes through the singleton's
 * buildFeedback. The rate methods are static functions that share no state. The ratio methods and
 * getFeedbackStringRes are standalone helpers that compare a value with a reference and map a
 * rating to a string resource.
 */
package com.ixvoza.speedtest;

import java.util.Arrays;

import res.FeedbackResources;
import app.results.TestResult;

public final class FeedbackRanker {
    public static final FeedbackRanker INSTANCE = new FeedbackRanker();

    public enum FeedbackRating {
        FEEDBACK_BAD, FEEDBACK_COMPARABLE, FEEDBACK_BEST, NO_RANKING_POSSIBLE
    }

    private FeedbackRanker() {
    }

    public final SpeedTestFeedback buildFeedback(int i, int i2) {
        // Every rating receives the same (i, i2) pair, and the duration text depends on i alone.
        return new SpeedTestFeedback(rateMessaging(i, i2), rateVideo(i, i2), rateAudio(i, i2), rateBrowsing(i, i2), formatDuration(i));
    }

    public static final FeedbackRating rateVideo(int i, int i2) {
        FeedbackRating feedbackRating;
        // BEST needs both values strictly above their thresholds; otherwise COMPARABLE needs both
        // to be at least 200, else the result is BAD. For example, (2000, 500) misses BEST because
        // 2000 is not above 2000, so it gets COMPARABLE.
        if (i <= 2000 || i2 <= 200) {
            feedbackRating = (i >= 200 && i2 >= 200) ? FeedbackRating.FEEDBACK_COMPARABLE : FeedbackRating.FEEDBACK_BAD;
        } else {
            feedbackRating = FeedbackRating.FEEDBACK_BEST;
        }
        return feedbackRating;
    }

    public static final FeedbackRating rateAudio(int i, int i2) {
        FeedbackRating feedbackRating;
        // This uses the same three-way pattern with a higher upload bar for BEST: (1500, 400)
        // fails on the upload value and falls to COMPARABLE.
        if (i <= 1000 || i2 <= 500) {
            feedbackRating = (i >= 200 && i2 >= 200) ? FeedbackRating.FEEDBACK_COMPARABLE : FeedbackRating.FEEDBACK_BAD;
        } else {
            feedbackRating = FeedbackRating.FEEDBACK_BEST;
        }
        return feedbackRating;
    }

    public static final FeedbackRating rateBrowsing(int i, int i2) {
        FeedbackRating feedbackRating;
        // This method has the lowest floor for COMPARABLE, 100 for each value, so (150, 90) is BAD
        // because the second value is below 100.
        if (i <= 500 || i2 <= 500) {
            feedbackRating = (i >= 100 && i2 >= 100) ? FeedbackRating.FEEDBACK_COMPARABLE : FeedbackRating.FEEDBACK_BAD;
        } else {
            feedbackRating = FeedbackRating.FEEDBACK_BEST;
        }
        return feedbackRating;
    }

    public static final FeedbackRating rateMessaging(int i, int i2) {
        FeedbackRating feedbackRating;
        // COMPARABLE here needs the first value to be at least 1000, so (800, 300) is BAD, while
        // rateVideo gives COMPARABLE for the same pair.
        if (i <= 4000 || i2 <= 200) {
            feedbackRating = (i >= 1000 && i2 >= 200) ? FeedbackRating.FEEDBACK_COMPARABLE : FeedbackRating.FEEDBACK_BAD;
        } else {
            feedbackRating = FeedbackRating.FEEDBACK_BEST;
        }
        return feedbackRating;
    }

    public static final FeedbackRating rateRatio(int i, int i2) {
        FeedbackRating feedbackRating;
        // A reference that is zero or negative cannot serve as a scale, so no comparison is
        // attempted.
        if (i2 <= 0) {
            return FeedbackRating.NO_RANKING_POSSIBLE;
        }
        double d = (double) i;
        double d2 = (double) 1;
        double d3 = (double) i2;
        // Because d2 is 1, reaching the reference gives BEST, falling below half of it gives BAD,
        // and anything in between gives COMPARABLE. With reference 100: 100 gives BEST, 60 gives
        // COMPARABLE, 40 gives BAD.
        if (d >= d2 * d3) {
            feedbackRating = FeedbackRating.FEEDBACK_BEST;
        } else {
            feedbackRating = d < d3 * 0.5d ? FeedbackRating.FEEDBACK_BAD : FeedbackRating.FEEDBACK_COMPARABLE;
        }
        return feedbackRating;
    }

    public static final FeedbackRating rateRatioStrict(int i, int i2) {
        FeedbackRating feedbackRating;
        if (i2 <= 0) {
            return FeedbackRating.NO_RANKING_POSSIBLE;
        }
        double d = (double) i;
        double d2 = 1.5d;
        double d3 = (double) i2;
        // The sense is reversed here: a value at least 1.5 times the reference is BAD, a value
        // below the reference is BEST, and the range between is COMPARABLE. With reference 100:
        // 150 gives BAD, 120 gives COMPARABLE, 80 gives BEST.
        if (d >= d2 * d3) {
            feedbackRating = FeedbackRating.FEEDBACK_BAD;
        } else {
            d2 = (double) 1;
            feedbackRating = d < d2 * d3 ? FeedbackRating.FEEDBACK_BEST : FeedbackRating.FEEDBACK_COMPARABLE;
        }
        return feedbackRating;
    }

    public static final int getFeedbackStringRes(FeedbackRating feedbackRating) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(feedbackRating, "feedback");
        int i;
        switch (feedbackRating) {
            case FEEDBACK_BEST:
                i = FeedbackResources.feedbackBest;
                break;
            case FEEDBACK_COMPARABLE:
                i = FeedbackResources.feedbackComparable;
                break;
            case FEEDBACK_BAD:
                i = FeedbackResources.feedbackBad;
                break;
            default:
                // NO_RANKING_POSSIBLE has no text, so callers get -1 and must check for it.
                i = -1;
                break;
        }
        return i;
    }

    public static final String formatDuration(int i) {
        // This guards the division below against zero and negative readings.
        if (i <= 0) {
            return "-";
        }
        // The quotient is truncated. A reading of 4000 gives 66 and the text "66 Sek.", 2000 gives
        // 132, which exceeds 120, and any reading above 264000 gives 0.
        int i2 = 264000 / i;
        if (i2 < 1) {
            return "< 1 Sek.";
        }
        if (i2 > 120) {
            return "> 2 Min";
        }
        String format = String.format("%d Sek.", Arrays.copyOf(new Object[]{Integer.valueOf(i2)}, 1));
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        return format;
    }

    public static final SpeedTestFeedback createFeedback(TestResult testResult) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(testResult, "entry");
        // Download is passed first and upload second, which fixes the meaning of i and i2 in
        // buildFeedback.
        return INSTANCE.buildFeedback(testResult.getDownloadSpeed(), testResult.getUploadSpeed());
    }
}
