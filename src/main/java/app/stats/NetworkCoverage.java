package app.stats;

import java.util.Map;

/**
 * Mobile network coverage: the coverage value from the feedback server and the coverage per day.
 */
public final class NetworkCoverage {
    private final double feedbackCoverage;
    private final Map coveragePerDay;

    public NetworkCoverage(double feedbackCoverage, Map coveragePerDay) {
        this.feedbackCoverage = feedbackCoverage;
        this.coveragePerDay = coveragePerDay;
    }

    public final double getFeedbackCoverage() {
        return this.feedbackCoverage;
    }

    public final Map getCoveragePerDay() {
        return this.coveragePerDay;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NetworkCoverage)) {
            return false;
        }
        NetworkCoverage that = (NetworkCoverage) other;
        return Double.compare(this.feedbackCoverage, that.feedbackCoverage) == 0 && java.util.Objects.equals(this.coveragePerDay, that.coveragePerDay);
    }

    @Override
    public int hashCode() {
        return Double.hashCode(this.feedbackCoverage) * 31 + (this.coveragePerDay == null ? 0 : this.coveragePerDay.hashCode());
    }

    @Override
    public String toString() {
        return "NetworkCoverage(feedbackCoverage=" + this.feedbackCoverage + ", coveragePerDay=" + this.coveragePerDay + ")";
    }
}
