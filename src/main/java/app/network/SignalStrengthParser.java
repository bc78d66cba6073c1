/*
 * Pulls signal values out of the text forms of Android signal strength objects rather than from
 * their getters. parseSignalValue splits a SignalStrength string into tokens and finds the first
 * run of four integers matching the accepted ranges, caching that start index for later calls.
 * getLteRsrp reads an rsrp=value token, and parseInRange takes the first integer in a given range.
 * Every path reports 99 when it finds nothing.
 */
package app.network;

import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;

public abstract class SignalStrengthParser {
    /**
     * Start index of the last matched run, shared across all calls; -1 means no index is known.
     */
    private static int cachedIndex = -1;

    /**
     * Starting at index 3, tests tokens i to i+3 against the RSRP, RSRQ, RSSNR and quality ranges;
     * the loop bound keeps i+3 inside the array. If positions 5 to 8 read -95 -10 50 12, the
     * result is 5. A non-numeric token throws and the scan moves on.
     */
    static int findSignalIndex(String[] tokens) {
        if (tokens == null) {
            return -1;
        }
        for (int i = 3; i < tokens.length - 3; i++) {
            try {
                if (isValidRsrp(Integer.parseInt(tokens[i])) && isValidRsrq(Integer.parseInt(tokens[i + 1])) && isValidRssnr(Integer.parseInt(tokens[i + 2])) && isValidQuality(Integer.parseInt(tokens[i + 3]))) {
                    return i;
                }
            } catch (Exception e) {
                continue;
            }
        }
        return -1;
    }

    /**
     * Only strings that split into more than 13 space-separated parts are searched; note that max
     * comes before min. Returns the first integer within both bounds, so bounds -40 and -140 over
     * '... 7 -101 ...' yield -101.
     */
    public static int parseInRange(String signalStrengthString, int max, int min) {
        String[] parts = signalStrengthString.split(" ");
        if (parts.length > 13) {
            String[] tokens = parts;
            int count = tokens.length;
            for (int index = 0; index < count; index++) {
                String part = tokens[index];
                try {
                    int result = Integer.parseInt(part);
                    if (result <= max && result >= min) {
                        return result;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        return 99;
    }

    private static boolean isValidQuality(int value) {
        return (value >= 0 && value <= 15) || value == -1 || value == Integer.MAX_VALUE;
    }

    private static boolean isValidRsrp(int value) {
        return -140 <= value && value <= -40;
    }

    private static boolean isValidRsrq(int value) {
        return (-20 <= value && value <= -3) || value == Integer.MAX_VALUE;
    }

    private static boolean isValidRssnr(int value) {
        return (-200 <= value && value <= 300) || value == -1 || value == Integer.MAX_VALUE;
    }

    /**
     * Uses the first token containing rsrp that splits on '=' into exactly two parts. A positive
     * value is negated, so rsrp=105 gives -105. A magnitude of 30 or less, or 200 or more, gives
     * 99, as does having no such token.
     */
    public static int getLteRsrp(CellSignalStrengthLte signalStrengthLte) {
        if (signalStrengthLte == null) {
            return 99;
        }
        String signalStrengthString = signalStrengthLte.toString();
        if (signalStrengthString == null) {
            return 99;
        }
        Integer resultValue = 99;
        String[] split = signalStrengthString.contains("rsrp") ? signalStrengthString.split(" ") : null;
        if (split == null) {
            return 99;
        }
        String[] parts = split;
        int length = parts.length;
        for (int index = 0; index < length; index++) {
            String s = parts[index];
            if (s != null && s.contains("rsrp")) {
                String[] parts2 = s.split("=");
                if (parts2 != null && parts2.length == 2) {
                    Integer rsrp = Integer.parseInt(parts2[1]);
                    resultValue = rsrp;
                    if (rsrp > 0) {
                        resultValue = Integer.valueOf(rsrp * -1);
                    }
                    int rssi = Math.abs(rsrp);
                    if (rssi <= 30 || rssi >= 200) {
                        return 99;
                    }
                    return resultValue;
                }
            }
        }
        return resultValue;
    }

    public static int getSignalLevel(SignalStrength signal) {
        if (signal != null) {
            return parseSignalValue(signal.toString());
        }
        return 99;
    }

    /**
     * Commas and semicolons count as separators. A cached index is reused only if its token passes
     * the RSRP range. Otherwise the whole token list is rescanned, and the new index replaces the
     * cache; that index may be -1, which leads to 99.
     */
    static int parseSignalValue(String signalStrengthString) {
        if (signalStrengthString == null || signalStrengthString.isEmpty()) {
            return 99;
        }
        String[] split = signalStrengthString.replace(',', ' ').replace(';', ' ').split(" ");
        if (cachedIndex >= 0) {
            int rsrp = parseTokenAt(split, cachedIndex);
            if (isValidRsrp(rsrp)) {
                return rsrp;
            }
        }
        cachedIndex = findSignalIndex(split);
        return parseTokenAt(split, cachedIndex);
    }

    private static int parseTokenAt(String[] tokens, int index) {
        if (tokens == null || index < 0 || index >= tokens.length) {
            return 99;
        }
        try {
            return Integer.parseInt(tokens[index]);
        } catch (Exception e) {
            return 99;
        }
    }
}
