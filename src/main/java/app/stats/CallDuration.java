package app.stats;

import java.util.TreeMap;

/**
 * Outgoing call time: today's total and the per-day values of the last 30 days (key = day start in
 * epoch milliseconds).
 */
public final class CallDuration {
    private final int today;
    private final TreeMap last30Days;

    public CallDuration(int today, TreeMap last30Days) {
        this.today = today;
        this.last30Days = last30Days;
    }

    public final int getToday() {
        return this.today;
    }

    public final TreeMap getLast30Days() {
        return this.last30Days;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CallDuration)) {
            return false;
        }
        CallDuration that = (CallDuration) other;
        return this.today == that.today && java.util.Objects.equals(this.last30Days, that.last30Days);
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(this.today) * 31 + (this.last30Days == null ? 0 : this.last30Days.hashCode());
    }

    @Override
    public String toString() {
        return "CallDuration(today=" + this.today + ", last30Days=" + this.last30Days + ")";
    }
}
