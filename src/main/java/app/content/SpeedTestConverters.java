/*
 * Stateless conversions from test results and feedback: a map coordinate, a local calendar date,
 * and the worst of four feedback ratings. Reached through the single shared instance.
 */
package app.content;

import app.results.TestResult;

import com.google.android.gms.maps.model.LatLng;
import com.ixvoza.speedtest.FeedbackRanker;
import com.ixvoza.speedtest.SpeedTestFeedback;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SpeedTestConverters {
    public static final SpeedTestConverters instance = new SpeedTestConverters();

    private SpeedTestConverters() {
    }

    public final LatLng toLatLng(TestResult testResult) {
        Intrinsics.checkNotNullParameter(testResult, "<this>");
        return new LatLng(testResult.getLatitude(), testResult.getLongitude());
    }

    public final LocalDate toLocalDate2(TestResult testResult) {
        Intrinsics.checkNotNullParameter(testResult, "<this>");
        // Date takes epoch milliseconds and the date is computed in the device's default zone, so
        // a timestamp of 0 gives 1970-01-01 in UTC but 1969-12-31 in any zone west of it.
        LocalDate localDate = LocalDateTime.ofInstant(new Date(testResult.getTimestamp()).toInstant(), ZoneId.systemDefault()).toLocalDate();
        Intrinsics.checkNotNullExpressionValue(localDate, "toLocalDate(...)");
        return localDate;
    }

    public final FeedbackRanker.FeedbackRating getLowestResult(SpeedTestFeedback speedTestFeedback) {
        Intrinsics.checkNotNullParameter(speedTestFeedback, "<this>");
        // Picks the smallest of the video, audio, browsing and messaging ratings by their natural
        // ordering.
        Object minimum = Collections.min((Collection) CollectionsKt.listOf(speedTestFeedback.getVideo(), speedTestFeedback.getAudio(), speedTestFeedback.getBrowsing(), speedTestFeedback.getMessaging()));
        Intrinsics.checkNotNullExpressionValue(minimum, "min(...)");
        return (FeedbackRanker.FeedbackRating) minimum;
    }
}
