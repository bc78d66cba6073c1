package app.connectivity2;

import android.content.Context;
import android.provider.Settings;

import app.crypto.KeyCipher;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DataCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Radio-log call events delivered to the app in encrypted form (a file in the app's files
 * directory, encrypted with the app's KeyCipher), and the device key written into call reports.
 */
public final class SecureStore {

    static final String STORE_FILE = "rl_events.enc";
    static final String KEY_ALIAS = "rl_events";

    private SecureStore() {
    }

    /**
     * The decrypted JSON text, or null when there is no stored value or it cannot be read.
     */
    public static String readEncryptedValue(Context context) {
        File file = new File(context.getFilesDir(), STORE_FILE);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            KeyCipher cipher = RoMonitor.getKeyCipher();
            if (cipher == null) {
                cipher = new KeyCipher(context);
            }
            return new String(cipher.decrypt(out.toByteArray(), KEY_ALIAS), StandardCharsets.UTF_8);
        } catch (Exception e) {
            RoMonitor.logException(e);
            return null;
        } finally {
            DataCodec.closeQuietly(in);
        }
    }

    /**
     * A hash of the device's ANDROID_ID, or null when none is available.
     */
    public static String buildKey(Context context) {
        if (context == null) {
            return null;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? null : DataCodec.hashByMode(androidId, 1);
    }
}
