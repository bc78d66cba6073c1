package app.stats;

import java.time.LocalDateTime;

/**
 * Data volume of one calendar day; the timestamp is the start of that day.
 */
public final class DataUsageForDay {
    private final LocalDateTime timestamp;
    private final long volume;

    public DataUsageForDay(LocalDateTime timestamp, long volume) {
        this.timestamp = timestamp;
        this.volume = volume;
    }

    public final LocalDateTime getTimestamp() {
        return this.timestamp;
    }

    public final long getVolume() {
        return this.volume;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DataUsageForDay)) {
            return false;
        }
        DataUsageForDay that = (DataUsageForDay) other;
        return java.util.Objects.equals(this.timestamp, that.timestamp) && this.volume == that.volume;
    }

    @Override
    public int hashCode() {
        return (this.timestamp == null ? 0 : this.timestamp.hashCode()) * 31 + Long.hashCode(this.volume);
    }

    @Override
    public String toString() {
        return "DataUsageForDay(timestamp=" + this.timestamp + ", volume=" + this.volume + ")";
    }
}
