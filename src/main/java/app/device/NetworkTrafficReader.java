/*
 * Reads network byte counters from Linux proc and sys files. readNetworkCounters resets the
 * caller's TrafficCounters, parses /proc/net/dev, and adds each recognised interface's received
 * and sent bytes to the wifi or mobile totals. getRxBytes and getTxBytes read one interface's
 * counter from /sys/class/net and return 0 when the file is missing, empty or can't be parsed.
 * Errors are logged and not passed on to the caller.
 */
package app.device;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DataCodec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public abstract class NetworkTrafficReader {

    /**
     * After the reset, a kind of traffic with no matching interface stays at -1, which the
     * TrafficCounters getters report as 0. An exception part-way through leaves the totals from
     * the lines already parsed.
     */
    public static void readNetworkCounters(TrafficCounters data) {
        BufferedReader br = null;
        try {
            data.reset();
            br = new BufferedReader(new FileReader("/proc/net/dev"));
            int lineNo = 0;
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                //skip the two header lines
                if (lineNo >= 2) {
                    // Data lines look like "wlan0: 1234 5 0 0 0 0 0 0 5678 ...", with the
                    // interface name ending at the colon.
                    int pos = line.indexOf(":");
                    if (pos > 0) {
                        String iface = line.substring(0, pos).trim();
                        int devType = -1; // -1=not known; 20=mobile; 10=wifi
                        // Names starting with rmnet, and pdp0, count as mobile; eth0 and any name
                        // ending in wlan0 count as wifi; all others are ignored.
                        if (iface.startsWith("rmnet")) {
                            devType = 20;
                        } else if (iface.contentEquals("eth0") || iface.endsWith("wlan0")) {
                            devType = 10;
                        } else if (iface.contentEquals("pdp0")) {
                            devType = 20;
                        }
                        if (devType >= 0) {
                            // With a limit of 10, the split puts everything after the ninth field
                            // into the last element, so a length of at least 10 guarantees that
                            // indices 0 and 8 exist. In the /proc/net/dev layout, eight receive
                            // columns come before the transmit columns, so index 8 is transmitted
                            // bytes.
                            String[] trafficData = line.substring(pos + 1).trim().split("\\s+", 10);
                            if (trafficData.length >= 10) {
                                // received bytes
                                long rxBytes = Long.parseLong(trafficData[0]);
                                // sent bytes
                                long txBytes = Long.parseLong(trafficData[8]);
                                if (devType == 10) {
                                    //WLAN
                                    data.addWifiTraffic(rxBytes, txBytes);
                                } else if (devType == 20) {
                                    //mobile
                                    data.addMobileTraffic(rxBytes, txBytes);
                                }
                            }
                        }
                    }
                }
                // Counted for every line read, so only the first two lines are skipped as headers.
                lineNo++;
            }
        } catch (Exception e2) {
            RoMonitor.logException(e2);
        } finally {
            DataCodec.closeQuietly(br);
        }
    }

    /**
     * Returns 0 for a missing or empty file, and also for text that doesn't parse as a long, which
     * is logged first.
     */
    private static long readLongFromFile(File file) {
        String val = null;
        long ret = 0;
        try {
            if (file.exists()) {
                val = readFileText(file);
                if (val != null && val.length() > 0) {
                    ret = Long.parseLong(val);
                }
            }
        } catch (Exception ex) {
            RoMonitor.logException(ex);
        }
        return ret;
    }

    /**
     * Joins lines with the system line separator and drops the final newline, so a one-line sys
     * file gives just its number. Returns "" for null, missing or unreadable files.
     */
    private static String readFileText(File file) {
        if (file == null) {
            return "";
        }
        StringBuilder fileData = new StringBuilder();
        FileReader fr = null;
        BufferedReader br = null;
        if (file.exists() && file.canRead()) {
            try {
                boolean first = true;
                fr = new FileReader(file);
                br = new BufferedReader(fr);
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    if (first) {
                        first = false;
                    } else {
                        fileData.append(System.getProperty("line.separator"));
                    }
                    fileData.append(line);
                }
            } catch (Exception ex) {
                RoMonitor.logException(ex);
            } finally {
                DataCodec.closeQuietly(fr);
                DataCodec.closeQuietly(br);
            }
        }
        return fileData.toString();
    }

    private static long readRxBytesFromSys(String iface) {
        // For example, iface "wlan0" reads /sys/class/net/wlan0/statistics/rx_bytes.
        File file = new File("/sys/class/net/" + iface + "/statistics/rx_bytes");
        return readLongFromFile(file);
    }

    /**
     * Returns 0, not -1, when the counter is unavailable, so a missing interface and zero traffic
     * give the same result.
     */
    public static long getRxBytes(String ifaceName) {
        return readRxBytesFromSys(ifaceName);
    }

    private static long readTxBytesFromSys(String iface) {
        File file = new File("/sys/class/net/" + iface + "/statistics/tx_bytes");
        return readLongFromFile(file);
    }

    public static long getTxBytes(String ifaceName) {
        return readTxBytesFromSys(ifaceName);
    }
}
