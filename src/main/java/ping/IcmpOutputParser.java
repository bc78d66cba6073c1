/*
 * Pulls the round-trip time and the replying address out of one ping output text, upper-casing it
 * first so keywords match in any case. Parse failures are swallowed: latency falls back to -1 and
 * the address to null; only a null input throws, from the parameter check.
 */
package ping;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class IcmpOutputParser implements PingOutputParser {

    @Override
    public double parseLatency(String input) {
        Intrinsics.checkNotNullParameter(input, "input");
        double toBeReturned = -1d;
        if (input.length() != 0) {
            try {
                String upperCase = input.toUpperCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(upperCase, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                String upperCase2 = upperCase;

                // Time-exceeded replies keep -1. Otherwise the value is the text after the first
                // TIME= up to the next " MS": "...TTL=117 TIME=12.3 MS" gives "12.3" and so 12.3.
                // A missing TIME= makes get(1) throw and also leaves -1.
                if (!kotlin.text.StringsKt.contains(upperCase2, "TIME TO LIVE EXCEEDED", false) &&
                        !kotlin.text.StringsKt.contains(upperCase2, "TIME EXCEEDED", false)) {
                    String latencyPart = (String) kotlin.text.StringsKt.split(upperCase2, new String[]{"TIME="},
                            false, 0).get(1);
                    String resultString = (String) kotlin.text.StringsKt.split(latencyPart, new String[]{" MS"},
                            false, 0).get(0);
                    toBeReturned = Double.parseDouble(resultString);
                }

            } catch (Exception e){ }
        }

        return toBeReturned;
    }

    @Override
    public String parseSourceAddress(String input, boolean isIpv6) {
        Intrinsics.checkNotNullParameter(input, "input");
        String result = null;
        try {
            String upperCase = input.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upperCase, "this as java.lang.String).toUpperCase(Locale.ROOT)");
            String upperCase2 = upperCase;
            // Text like "FROM <addr>: ICMP_SEQ=1" yields <addr>; a FROM without a following space
            // makes get(1) throw, giving null.
            if (kotlin.text.StringsKt.contains(upperCase2, "FROM", false))
                if (isIpv6) {
                    // IPv6 addresses contain colons, so the end marker is ": ICMP" and the result
                    // is lower-cased back; IPv4 stops at the first colon and stays upper-case.
                    String sourcePart = (String) kotlin.text.StringsKt.split(upperCase2, new String[]{"FROM "},
                            false, 0).get(1);
                    String addrStr = (String) kotlin.text.StringsKt.split(sourcePart, new String[]{": ICMP"},
                            false, 0).get(0);
                    result = addrStr.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(result, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                } else {
                    String sourcePart = (String) kotlin.text.StringsKt.split(upperCase2, new String[]{"FROM "},
                            false, 0).get(1);
                    result = (String) kotlin.text.StringsKt.split(sourcePart, new String[]{":"}, false, 0).get(0);
                }
        }catch(Exception e){}
        return result;
    }
}
