/*
 * Converts a string to and from Base64 text built from its UTF-8 bytes, with no line breaks, and
 * returns the input unchanged after logging any failure.
 */
package app.store;

import android.util.Base64;

import com.tm.monitoring.RoMonitor;

public abstract class Base64Codec {

    public static final String decodeBase64(String value) {
        try {
            byte[] data = value.getBytes(kotlin.text.Charsets.UTF_8);
            byte[] decoded = Base64.decode(data, Base64.NO_WRAP);
            return new String(decoded, kotlin.text.Charsets.UTF_8);
        } catch (IllegalArgumentException e) {
            RoMonitor.logException(e);
            return value;
        }
    }

    public static final String encodeBase64(String value) {
        try {
            byte[] data = value.getBytes(kotlin.text.Charsets.UTF_8);
            String encoded = Base64.encodeToString(data, Base64.NO_WRAP);
            return encoded;
        } catch (Exception e) {
            RoMonitor.logException(e);
            return value;
        }
    }
}
