package app.stats;

/**
 * Shares of the radio technologies (percent) at one timestamp (one day, or the average of a period);
 * Wi-Fi is kept apart from the cellular shares.
 */
public final class RatSharesDaily {
    private final long timestamp;
    private final double percentage2G;
    private final double percentage3G;
    private final double percentage4G;
    private final double percentage5G;
    private final double percentageWifi;

    public RatSharesDaily(long timestamp, double percentage2G, double percentage3G, double percentage4G, double percentage5G, double percentageWifi) {
        this.timestamp = timestamp;
        this.percentage2G = percentage2G;
        this.percentage3G = percentage3G;
        this.percentage4G = percentage4G;
        this.percentage5G = percentage5G;
        this.percentageWifi = percentageWifi;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final double getPercentage2G() {
        return this.percentage2G;
    }

    public final double getPercentage3G() {
        return this.percentage3G;
    }

    public final double getPercentage4G() {
        return this.percentage4G;
    }

    public final double getPercentage5G() {
        return this.percentage5G;
    }

    public final double getPercentageWifi() {
        return this.percentageWifi;
    }

    /**
     * Sum of the cellular shares; Wi-Fi is not included.
     */
    public final double getTotalPercentage() {
        return this.percentage2G + this.percentage3G + this.percentage4G + this.percentage5G;
    }

    /**
     * True when any cellular share or the Wi-Fi share is above zero.
     */
    public final boolean hasNonZeroShare() {
        return this.getTotalPercentage() > 0.0 || this.percentageWifi > 0.0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RatSharesDaily)) {
            return false;
        }
        RatSharesDaily that = (RatSharesDaily) other;
        return this.timestamp == that.timestamp
                && Double.compare(this.percentage2G, that.percentage2G) == 0
                && Double.compare(this.percentage3G, that.percentage3G) == 0
                && Double.compare(this.percentage4G, that.percentage4G) == 0
                && Double.compare(this.percentage5G, that.percentage5G) == 0
                && Double.compare(this.percentageWifi, that.percentageWifi) == 0;
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(this.timestamp);
        result = result * 31 + Double.hashCode(this.percentage2G);
        result = result * 31 + Double.hashCode(this.percentage3G);
        result = result * 31 + Double.hashCode(this.percentage4G);
        result = result * 31 + Double.hashCode(this.percentage5G);
        result = result * 31 + Double.hashCode(this.percentageWifi);
        return result;
    }

    @Override
    public String toString() {
        return "RatSharesDaily(timestamp=" + this.timestamp + ", percentage2G=" + this.percentage2G + ", percentage3G=" + this.percentage3G + ", percentage4G=" + this.percentage4G + ", percentage5G=" + this.percentage5G + ", percentageWifi=" + this.percentageWifi + ")";
    }
}
