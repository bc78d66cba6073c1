/*
 * Holds one scanned access point: SSID, BSSID, the primary channel derived from the scan
 * frequency, the center channel derived from the center frequency, a width class and the received
 * level. ChannelWidth turns scan width codes into widths in MHz, and the package-private
 * constructors let the scanning classes build instances from scan results.
 */
package wifi.scan;

import app.wifi.WifiUtils;

public class AccessPoint {
    private String bssid;
    private int centerChannel;
    private int centerFrequency;
    private int channelNumber;
    private ChannelWidth widthClass;
    private int rxLevel;
    private String ssid;
    public enum ChannelWidth {
        WIDTH_20MHz(20),
        WIDTH_40MHz(40),
        WIDTH_80MHz(80),
        WIDTH_160MHz(160);

        private int widthMhz;
        private ChannelWidth(int mhzWidth) {
            this.widthMhz = mhzWidth;
        }

        /**
         * Codes 0 to 3 map to 20, 40, 80 and 160 MHz; any other code falls back to 20 MHz.
         */
        static ChannelWidth fromCode(int code) {
            switch (code) {
                case 0:
                    return WIDTH_20MHz;
                case 1:
                    return WIDTH_40MHz;
                case 2:
                    return WIDTH_80MHz;
                case 3:
                    return WIDTH_160MHz;
                default:
                    return WIDTH_20MHz;
            }
        }

        public int getWidthMhz() {
            return widthMhz;
        }
    }
    /**
     * Used for results without width data. The primary frequency also serves as the center
     * frequency and the width is 20 MHz, so the channel and the center channel come out equal.
     */
    AccessPoint(String ssid, String bssid, int frequency, int rxLevel) {
        this(ssid, bssid, frequency, rxLevel, frequency, ChannelWidth.WIDTH_20MHz);

    }

    public String getBssid() {
        return bssid;
    }

    public int getCenterChannel() {
        return centerChannel;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public ChannelWidth getChannelWidth() {
        return widthClass;
    }

    int getRxLevel() {
        return rxLevel;
    }

    @Override
    public String toString() {
        return "AccessPoint{" +
                "ssid=" + ssid +
                ", bssid=" + bssid +
                ", channelNumber=" + channelNumber +
                ", centerChannel=" + centerChannel +
                ", centerFrequency_MHz=" + centerFrequency +
                ", channelWidth=" + widthClass +
                ", rxLevel_dBm=" + rxLevel +
                "}";
    }

    /**
     * Both channel numbers come from WifiUtils.frequencyToChannel. The center frequency is stored
     * as given, while the primary frequency is kept only as its channel.
     */
    AccessPoint(String ssid, String bssid, int frequency, int rxLevel, int centerFrequency, ChannelWidth widthClass) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.centerFrequency = centerFrequency;
        this.channelNumber = WifiUtils.frequencyToChannel(frequency);
        this.centerChannel = WifiUtils.frequencyToChannel(centerFrequency);
        this.rxLevel = rxLevel;
        this.widthClass = widthClass;
    }
}
