package app.support;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tm.util.ByteCountFormatter;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import app.stats.DataUsageForDay;

/**
 * Text and chart values for the usage screens: data volumes, call durations (seconds), Wi-Fi
 * levels.
 */
public final class UsageFormatter {

    private UsageFormatter() {
    }

    public static String formatDataVolume(double bytes) {
        return ByteCountFormatter.formatBytes(bytes, ByteCountFormatter.FormatStyle.INTEGER);
    }

    /**
     * Below one hour whole minutes ("12 min"), from one hour on hours and minutes ("1:05 h").
     */
    public static String formatCallDuration(long seconds) {
        long minutes = seconds / 60;
        if (minutes < 60) {
            return minutes + " min";
        }
        return String.format(Locale.US, "%d:%02d h", minutes / 60, minutes % 60);
    }

    /**
     * Chart rows {start time ms, seconds} in time order, from start time → duration.
     */
    public static long[][] toCallChartValues(TreeMap durations) {
        long[][] table = new long[durations.size()][];
        int i = 0;
        for (Iterator it = durations.entrySet().iterator(); it.hasNext(); i++) {
            Map.Entry entry = (Map.Entry) it.next();
            table[i] = new long[]{((Number) entry.getKey()).longValue(), ((Number) entry.getValue()).longValue()};
        }
        return table;
    }

    /**
     * Chart rows {day start ms, bytes} in date order, from day → DataUsageForDay.
     */
    public static long[][] toDataChartValues(Map dailyUsage) {
        TreeMap sorted = new TreeMap(dailyUsage);
        long[][] table = new long[sorted.size()][];
        int i = 0;
        for (Iterator it = sorted.entrySet().iterator(); it.hasNext(); i++) {
            Map.Entry entry = (Map.Entry) it.next();
            long dayStart = ((LocalDate) entry.getKey()).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            table[i] = new long[]{dayStart, ((DataUsageForDay) entry.getValue()).getVolume()};
        }
        return table;
    }

    public static double dbmToMilliwatts(double dbm) {
        return Math.pow(10.0d, dbm / 10.0d);
    }

    public static double milliwattsToDbm(double milliwatts) {
        return 10.0d * Math.log10(milliwatts);
    }

    /**
     * Fills a "%s" in the text with the app's version name; text without it is returned as is.
     */
    public static String format(String text, Context context) {
        if (!text.contains("%s")) {
            return text;
        }
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return String.format(text, versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return text;
        }
    }
}
