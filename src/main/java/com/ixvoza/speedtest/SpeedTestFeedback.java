/*
 * Immutable holder for four FeedbackRating values and a duration text, with equality, hashing and
 * a text form that cover all five fields. The nested companion builds a placeholder instance with
 * every rating set to NO_RANKING_POSSIBLE and an empty duration text.
 */
package com.ixvoza.speedtest;

import com.ixvoza.speedtest.FeedbackRanker.FeedbackRating;

public final class SpeedTestFeedback {

    /**
     * Holds the factory as a static singleton; its public constructor only forwards to the private
     * one and ignores the marker.
     */
    public static final class FeedbackCompanion {
        public FeedbackCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private FeedbackCompanion() {
        }

        public final SpeedTestFeedback createDefault() {
            FeedbackRating feedbackRating = FeedbackRating.NO_RANKING_POSSIBLE;
            // The same constant fills all four rating slots, so any two placeholders are equal
            // under equals.
            return new SpeedTestFeedback(feedbackRating, feedbackRating, feedbackRating, feedbackRating, "");
        }
    }

    public static final FeedbackCompanion Companion = new FeedbackCompanion(null);
    private final FeedbackRating audio;
    private final FeedbackRating browsing;
    private final FeedbackRating messaging;
    private final String samplerDownloadTime;
    private final FeedbackRating video;

    /**
     * Each argument passes a Kotlin null check that throws before any field is assigned, so the
     * getters never return null.
     */
    public SpeedTestFeedback(FeedbackRating feedbackRating, FeedbackRating feedbackRating2, FeedbackRating feedbackRating3, FeedbackRating feedbackRating4, String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(feedbackRating, "video");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(feedbackRating2, "audio");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(feedbackRating3, "browsing");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(feedbackRating4, "messaging");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "samplerDownloadTime");
        this.video = feedbackRating;
        this.audio = feedbackRating2;
        this.browsing = feedbackRating3;
        this.messaging = feedbackRating4;
        this.samplerDownloadTime = str;
    }

    public final FeedbackRating getAudio() {
        return this.audio;
    }

    public final FeedbackRating getBrowsing() {
        return this.browsing;
    }

    public final FeedbackRating getMessaging() {
        return this.messaging;
    }

    public final String getSamplerDownloadTime() {
        return this.samplerDownloadTime;
    }

    public final FeedbackRating getVideo() {
        return this.video;
    }

    /**
     * Ratings are compared by reference, which is enough for enum constants; the text is compared
     * by value through areEqual.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SpeedTestFeedback)) {
            return false;
        }
        SpeedTestFeedback speedTestFeedback = (SpeedTestFeedback) obj;
        if (this.video != speedTestFeedback.video) {
            return false;
        }
        if (this.audio != speedTestFeedback.audio) {
            return false;
        }
        if (this.browsing != speedTestFeedback.browsing) {
            return false;
        }
        if (this.messaging != speedTestFeedback.messaging) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.samplerDownloadTime, speedTestFeedback.samplerDownloadTime)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // This is a 31-multiplier chain over the same five fields that equals uses, so equal
        // objects hash alike; no null guard is needed because the constructor rejects nulls.
        return (((((((this.video.hashCode() * 31) + this.audio.hashCode()) * 31) + this.browsing.hashCode()) * 31) + this.messaging.hashCode()) * 31) + this.samplerDownloadTime.hashCode();
    }

    public String toString() {
        return "SpeedTestFeedback(video=" + this.video + ", audio=" + this.audio + ", browsing=" + this.browsing + ", messaging=" + this.messaging + ", samplerDownloadTime=" + this.samplerDownloadTime + ")";
    }
}
