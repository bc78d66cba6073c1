package app.stats;

import java.util.Map;

/**
 * Data volume: today's total (null when nothing was recorded today) and the per-day totals of the
 * last 30 days (key = calendar date, value = DataUsageForDay).
 */
public final class DataUsage {
    private final Long today;
    private final Map last30Days;

    public DataUsage(Long today, Map last30Days) {
        this.today = today;
        this.last30Days = last30Days;
    }

    public final Long getToday() {
        return this.today;
    }

    public final Map getLast30Days() {
        return this.last30Days;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DataUsage)) {
            return false;
        }
        DataUsage that = (DataUsage) other;
        return java.util.Objects.equals(this.today, that.today) && java.util.Objects.equals(this.last30Days, that.last30Days);
    }

    @Override
    public int hashCode() {
        return (this.today == null ? 0 : this.today.hashCode()) * 31 + (this.last30Days == null ? 0 : this.last30Days.hashCode());
    }

    @Override
    public String toString() {
        return "DataUsage(today=" + this.today + ", last30Days=" + this.last30Days + ")";
    }
}
