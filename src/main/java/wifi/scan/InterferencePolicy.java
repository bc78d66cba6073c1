/*
 * Judges an access point using the band histogram that WifiScanner picks for it. overlapRatio
 * compares the point's own power with everyone else's over the interior channels of its range.
 * isClearOfInterference accepts a ratio above 10 or an infinite one, and countOverlaps counts
 * neighbours within 10 of the point's level.
 */
package wifi.scan;

import java.util.TreeMap;

import app.support.UsageFormatter;

class InterferencePolicy implements ChannelPolicy {

    private final WifiScanner scanner;

    /**
     * Summing starts at low + 1 and sumRange stops before high, so both tiny-weight edge channels
     * are left out; the own-to-interference ratio then goes through milliwattsToDbm.
     */
    static double overlapRatio(AccessPoint accessPoint, ChannelHistogram channelHistogram) {
        ChannelHistogram.ChannelRange rangeFor = ChannelHistogram.ChannelRange.of(accessPoint, channelHistogram.getBand());

        TreeMap histogram = channelHistogram.getHistogram(accessPoint.getBssid());
        TreeMap interferenceHistogram = channelHistogram.getInterferenceHistogram(accessPoint.getBssid());
        int low = rangeFor.getLow() + 1;
        int high = rangeFor.getHigh();
        double sumRange = sumRange(histogram, low, high);
        double sumRange2 = sumRange(interferenceHistogram, low, high);

        return UsageFormatter.milliwattsToDbm(sumRange / sumRange2);

    }

    private static double sumRange(TreeMap histogram, int low, int high) {
        double sum = 0.0d;
        int i = low;
        while (i < high) {
            double dbmToMilliwatts = histogram.containsKey(i) ? UsageFormatter.dbmToMilliwatts((Double) histogram.get(i)) : 0.0d;
            i++;
            sum += dbmToMilliwatts;
        }
        return sum;
    }

    InterferencePolicy(WifiScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public boolean isClearOfInterference(AccessPoint accessPoint) {
        double overlapRatio = overlapRatio(accessPoint, this.scanner.histogramFor(accessPoint));
        return Double.isInfinite(overlapRatio) || overlapRatio > 10.0d;
    }

    @Override
    public int countOverlaps(AccessPoint accessPoint) {
        return this.scanner.histogramFor(accessPoint).countOverlapping(accessPoint, 10);
    }
}
