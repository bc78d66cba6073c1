package app.stats;

/**
 * Two values delivered together, e.g. the network share percentage and the feedback quality value.
 * A value may be null (no samples); it reads as 0.
 */
public final class DoublePair {
    private final Double first;
    private final Double second;

    public DoublePair(Double first, Double second) {
        this.first = first;
        this.second = second;
    }

    public final double getFirst() {
        return this.first == null ? 0.0 : this.first;
    }

    public final double getSecond() {
        return this.second == null ? 0.0 : this.second;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DoublePair)) {
            return false;
        }
        DoublePair that = (DoublePair) other;
        return java.util.Objects.equals(this.first, that.first) && java.util.Objects.equals(this.second, that.second);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(this.first) * 31 + java.util.Objects.hashCode(this.second);
    }

    @Override
    public String toString() {
        return "DoublePair(first=" + this.first + ", second=" + this.second + ")";
    }
}
