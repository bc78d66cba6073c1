package app.stats;

/**
 * Two values delivered together, e.g. the network share percentage and the feedback quality value.
 */
public final class DoublePair {
    private final double first;
    private final double second;

    public DoublePair(double first, double second) {
        this.first = first;
        this.second = second;
    }

    public final double getFirst() {
        return this.first;
    }

    public final double getSecond() {
        return this.second;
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
        return Double.compare(this.first, that.first) == 0 && Double.compare(this.second, that.second) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(this.first) * 31 + Double.hashCode(this.second);
    }

    @Override
    public String toString() {
        return "DoublePair(first=" + this.first + ", second=" + this.second + ")";
    }
}
