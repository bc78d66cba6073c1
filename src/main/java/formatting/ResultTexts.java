package formatting;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.results.TestResult;

/**
 * Texts shown for a stored speed-test record on the result and map screens.
 */
public final class ResultTexts {

    private ResultTexts() {
    }

    /**
     * Date and time of a test, e.g. "24.12.2024, 18:30".
     */
    public static String formatTimestamp(long timestamp) {
        return new SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * The connection a test ran on: "WLAN" for Wi-Fi, otherwise the mobile operator's name
     * ("-" when it is unknown).
     */
    public static String describe(Context context, TestResult result) {
        if (result.getConnectionType() == 1) {
            return "WLAN";
        }
        String operator = result.getOperator();
        return operator != null && !operator.isEmpty() ? operator : "-";
    }
}
