/*
 * Collects one band's access points from scan results, keyed by BSSID, and models how each one
 * spreads its signal over neighbouring channels. processScanResults filters results by band and
 * level, and it uses width and center frequency only on API 23 and later. buildHistogram weights
 * each channel across a point's width, accumulate scales those weights by received power in
 * milliwatts and sums them, and normalizeMap converts the sums back to dBm.
 */
package wifi.scan;

import android.net.wifi.ScanResult;

import logging.Logger;
import app.support.AndroidVersion;
import app.support.UsageFormatter;
import app.wifi.WifiUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ChannelHistogram {

    /**
     * The guard widens the histogram channel bounds by two channels on each side for 2.4 GHz and
     * by none for 5 GHz; containsFrequency tests the raw frequency limits, without the guard.
     */
    public enum Band {
        BAND_2_4_GHz(2412, 2472, 2),
        BAND_5_0_GHz(5170, 5825, 0);

        final int firstChannel;
        final int guard;
        final int lastChannel;
        private final int maxFrequency;
        private final int minFrequency;

        Band(int minFrequency, int maxFrequency, int guardChannels) {
            this.minFrequency = minFrequency;
            this.maxFrequency = maxFrequency;
            this.firstChannel = WifiUtils.frequencyToChannel(minFrequency);
            this.lastChannel = WifiUtils.frequencyToChannel(maxFrequency);
            this.guard = guardChannels;
        }

        public int getLowerBound() {
            return this.firstChannel - this.guard;
        }

        public int getLastChannel() {
            return this.lastChannel;
        }

        public int getFirstChannel() {
            return this.firstChannel;
        }

        public int getUpperBound() {
            return this.lastChannel + this.guard;
        }

        boolean containsFrequency(int frequency) {
            return this.minFrequency <= frequency && frequency <= this.maxFrequency;
        }
    }


    static class ChannelRange {
        private int high;
        private int low;

        private ChannelRange() {

        }
        /**
         * Spans the center channel plus or minus the half-width; for example, center channel 38 at
         * 40 MHz gives 34 to 42.
         */
        private ChannelRange computeRange(AccessPoint accessPoint, Band band) {
            int rangeHalfWidth = ChannelHistogram.rangeHalfWidth(accessPoint.getChannelWidth());
            this.low = accessPoint.getCenterChannel() - rangeHalfWidth;
            this.high = accessPoint.getCenterChannel() + rangeHalfWidth;

            return this;
        }

        static ChannelRange of(AccessPoint accessPoint, Band band) {
            return new ChannelRange().computeRange(accessPoint, band);
        }

        int getHigh() {
            return this.high;
        }

        int getLow() {
            return this.low;
        }
    }

    private final Band band;
    private Map scanResults = new HashMap<>();

    ChannelHistogram(Band band) {
        this.band = band;
    }

    /**
     * Converts rxLevel from dBm to milliwatts once, then adds weight times that power to each
     * channel's total in place, starting absent channels at 0.
     */
    static void accumulate(TreeMap total, int rxLevel, TreeMap histogram) {
        double milliwatts = UsageFormatter.dbmToMilliwatts(rxLevel);
        for (Map.Entry entry : (Set<Map.Entry>) histogram.entrySet()) {
            Integer num = (Integer) entry.getKey();
            Double d = (Double) entry.getValue();
            double doubleValue = total.containsKey(num) ? ((Double) total.get(num)).doubleValue() : 0.0d;
            total.put(num, Double.valueOf(doubleValue + (d.doubleValue() * milliwatts)));
        }
    }

    // A 40 MHz center frequency is kept within 10 MHz of the primary channel.
    static int compensateFrequency(AccessPoint.ChannelWidth channelWidth, int primary20Freq, int center0Freq) {
        // A 40 MHz point at primary 5180 with center 5210 is 30 away, so this returns 5190.
        // Centers of 80 and 160 MHz pass through unchanged, and 20 MHz logs an error and returns
        // the primary.
        if (channelWidth == AccessPoint.ChannelWidth.WIDTH_20MHz) {
            Logger.error("applySamsungMarshmallowCompensation: Should not be called for 20MHz channels");
            return primary20Freq;
        } else if (channelWidth != AccessPoint.ChannelWidth.WIDTH_40MHz || Math.abs(center0Freq - primary20Freq) <= 10) {
            return center0Freq;
        } else {
            return center0Freq > primary20Freq ? primary20Freq + 10 : primary20Freq - 10;
        }
    }

    private static TreeMap normalizeMap(TreeMap map) {
        TreeMap treeMap = new TreeMap();
        for (Integer num : (Set<Integer>) map.keySet()) {
            treeMap.put(num, UsageFormatter.milliwattsToDbm((Double) map.get(num)));
        }
        return treeMap;
    }

    /**
     * Width code 0 means 20 MHz, where the primary is the center; other widths use centerFreq0
     * after compensation.
     */
    private static int effectiveFrequency(ScanResult scanResult) {
        AccessPoint.ChannelWidth fromCode = AccessPoint.ChannelWidth.fromCode(scanResult.channelWidth);
        if (scanResult.channelWidth == 0) {
            return scanResult.frequency;
        }
        return compensateFrequency(fromCode, scanResult.frequency, scanResult.centerFreq0);
    }

    /**
     * Gives weight 1.0 to channels strictly inside the range and 1e-10 to its two ends, and drops
     * channels outside the band's guarded bounds. For example, center 6 at 20 MHz spans 4 to 8:
     * channels 4 and 8 get the tiny weight and 5, 6 and 7 get full weight.
     */
    static TreeMap buildHistogram(AccessPoint accessPoint, Band band) {
        TreeMap map = new TreeMap();
        ChannelRange rangeFor = ChannelRange.of(accessPoint, band);
        int low = rangeFor.getLow();
        int high = rangeFor.getHigh();
        for (int i = low; i <= high; i++) {
            // The edge channels of the range get a negligible weight.
            boolean z = i == low || i == high;
            if (band.getLowerBound() <= i && i <= band.getUpperBound()) {
                map.put(Integer.valueOf(i), z ? Double.valueOf(1.0E-10d) : Double.valueOf(1.0d));
            }
        }
        return map;
    }

    static int rangeHalfWidth(AccessPoint.ChannelWidth channelWidth) {
        // Divides the width by 5 MHz per channel, then halves it with integer division: 20 gives
        // 2, 40 gives 4, 80 gives 8 and 160 gives 16.
        return (channelWidth.getWidthMhz() / 5) / 2;
    }

    /**
     * Uses the primary frequency only. If the BSSID is already present, that entry is kept and the
     * newer result is ignored until clear().
     */
    private void addLegacyResult(ScanResult scanResult) {
        if (this.band.containsFrequency(scanResult.frequency) && !this.scanResults.containsKey(scanResult.BSSID)) {
            addAccessPoint(new AccessPoint(scanResult.SSID, scanResult.BSSID, scanResult.frequency, scanResult.level));
        }
    }

    /**
     * The band test uses the effective center frequency, so a point whose center lies outside this
     * band is left out even if its primary lies inside.
     */
    private void addResult(ScanResult scanResult) {
        int effectiveFrequency = effectiveFrequency(scanResult);
        if (this.band.containsFrequency(effectiveFrequency) && !this.scanResults.containsKey(scanResult.BSSID)) {
            addAccessPoint(new AccessPoint(scanResult.SSID, scanResult.BSSID, scanResult.frequency, scanResult.level, effectiveFrequency, AccessPoint.ChannelWidth.fromCode(scanResult.channelWidth)));
        }
    }

    void addAccessPoint(AccessPoint accessPoint) {
        this.scanResults.put(accessPoint.getBssid(), accessPoint);
    }

    void clear() {
        this.scanResults.clear();
    }

    public AccessPoint getAccessPoint(String str) {
        return (AccessPoint) this.scanResults.get(str);
    }

    public Band getBand() {
        return this.band;
    }

    /**
     * Sums the spread of every point except the given BSSID, giving what the others put on each
     * channel; with no other points the map is empty.
     */
    public TreeMap getInterferenceHistogram(String str) {
        TreeMap map = new TreeMap();
        for (AccessPoint accessPoint : (Collection<AccessPoint>) this.scanResults.values()) {
            if (!str.equals(accessPoint.getBssid())) {
                accumulate(map, accessPoint.getRxLevel(), buildHistogram(accessPoint, this.band));
            }
        }
        return normalizeMap(map);
    }

    /**
     * Counts the other points whose center channel lies in this point's range and whose level
     * exceeds this point's level minus interferenceLevel. At -50 dBm with 10, a neighbour at -58
     * counts and one at -62 does not.
     */
    int countOverlapping(AccessPoint accessPoint, int interferenceLevel) {
        int low;
        int high;
        String bssid = accessPoint.getBssid();
        int rxLevel = accessPoint.getRxLevel() - interferenceLevel;
        ChannelRange rangeFor = ChannelRange.of(accessPoint, this.band);
        low = rangeFor.getLow();
        high = rangeFor.getHigh();
        int i = 0;
        for (AccessPoint accessPoint2 : (Collection<AccessPoint>) this.scanResults.values()) {
            if (!bssid.equals(accessPoint2.getBssid())) {
                int centerChannel = accessPoint2.getCenterChannel();
                if (low <= centerChannel && centerChannel <= high && accessPoint2.getRxLevel() > rxLevel) {
                    i++;
                }
            }
        }
        return i;
    }

    public TreeMap getHistogram(String bssid) {
        TreeMap treeMap = new TreeMap();
        AccessPoint accessPoint = (AccessPoint) this.scanResults.get(bssid);

        if (accessPoint != null) {
            accumulate(treeMap, accessPoint.getRxLevel(), buildHistogram(accessPoint, this.band));
        }

        return normalizeMap(treeMap);
    }

    /**
     * Skips 0 dBm levels with a warning. Both histograms receive the whole list, and each keeps
     * only results in its own band.
     */
    void processScanResults(List list) {
        for (ScanResult scanResult : (List<ScanResult>) list) {
            if (scanResult.level == 0) {
                Logger.warn("processScanResults: Skipping access point '%s' with level: 0dBm", scanResult.BSSID);
            } else if (AndroidVersion.getSdkVersion() < 23) {
                addLegacyResult(scanResult);
            } else {
                addResult(scanResult);
            }
        }
    }

    @Override
    public String toString() {
        return "ChannelHistogram{" +
                "band=" + this.band +
                ", apCount=" + this.scanResults.size() +
                "}";
    }
}
