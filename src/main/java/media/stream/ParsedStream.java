/*
 * Builds a VideoStream from one stream description, given either as a JSON object or as a
 * URL-style query string. It keeps the itag, quality label, type and fallback host next to the URL
 * and title. Both factories look up the format through ItagFormat when an itag is present, and
 * getQualityLevel exposes the level that StreamFetchTask uses to rank streams.
 */
package media.stream;

import app.video.Resolution;

import com.tm.monitoring.RoMonitor;

import java.net.URLDecoder;

import json.JsonBuilder;

import org.json.JSONObject;

public class ParsedStream extends VideoStream {
    private String quality = "";
    private String fallbackHost = "";
    private String type = "";
    private int itag = -1;

    /**
     * Null passes through unchanged. If decoding throws, the failure is logged and the undecoded
     * input is returned.
     */
    private static String urlDecode(String s) {
        try {
            if (s != null) s = URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        return s;
    }

    public static ParsedStream fromJson(JSONObject json, String title) {
        ParsedStream stream = new ParsedStream();
        stream.title = title;
        // optString yields an empty string for a missing key and optInt falls back to -1, so a
        // missing itag leaves the plain FormatInfo in place.
        stream.quality = urlDecode(json.optString("quality"));
        stream.itag = json.optInt("itag", -1);
        stream.type = urlDecode(json.optString("type"));
        stream.url = urlDecode(json.optString("url"));
        if (stream.itag > -1) stream.format = ItagFormat.forItag(stream.itag);
        return stream;
    }

    public static ParsedStream fromQuery(String query, String title) {
        ParsedStream stream = new ParsedStream();
        stream.title = title;
        stream.quality = extractParam("quality", query);
        try {
            // A missing itag makes extractParam return null, and Integer.valueOf(null) throws
            // NumberFormatException, so itag stays -1.
            stream.itag = Integer.valueOf(extractParam("itag", query));
        } catch (NumberFormatException ignore) {
        }
        stream.type = extractParam("type", query);
        stream.url = extractParam("url", query);
        stream.fallbackHost = extractParam("fallback_host", query);
        if (stream.itag > -1) stream.format = ItagFormat.forItag(stream.itag);
        return stream;
    }

    // Value of "param=" up to the nearest '&', ',' or escaped quote, URL-decoded
    private static String extractParam(String param, String query) {
        // Example: for the query itag=22&url=x%2Fy and param url, ps is 8 and no terminator
        // follows, so pe becomes the length 17 and the result is x%2Fy, decoded to x/y. For param
        // itag, pe is the '&' at 7 and the result is 22.
        String token = (new StringBuilder()).append(param).append("=").toString();
        int ps = query.indexOf(token);
        int pe = query.indexOf("&", ps);
        int pe1 = query.indexOf("\\&", ps);
        if (pe1 != -1 && pe1 < pe) pe = pe1;
        int pe2 = query.indexOf(",", ps);
        int pe21 = query.indexOf("\\\"", ps);
        if (pe21 != -1 && (pe2 == -1 || pe21 < pe2)) pe2 = pe21;
        if (pe == -1 && pe2 == -1)
            pe = query.length();
        else if ((pe >= pe2 || pe == -1) && pe2 != -1) pe = pe2;
        // A missing parameter or an empty value returns null, which later makes getUri return null
        // for that stream.
        if (ps <= -1 || pe <= -1 || token.length() + ps >= pe)
            return urlDecode(null);
        else
            return urlDecode(query.substring(token.length() + ps, pe));
    }

    @Override
    public void serialize(JsonBuilder json) {
        super.serialize(json);
        json.putInt("itag", itag).putString("qal", quality)
                .putString("fb", fallbackHost).putString("ty", type);
    }

    public String getQuality() {
        return quality;
    }

    Resolution getQualityLevel() {
        // A stream parsed without an itag keeps a plain FormatInfo and ranks as UNKNOWN.
        return format instanceof ItagFormat ? ((ItagFormat) format).getQualityLevel() : Resolution.UNKNOWN;
    }

    public ParsedStream() {
    }
}
