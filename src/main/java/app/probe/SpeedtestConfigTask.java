/*
 * Fetches the config file, decodes it to JSON and turns its speedtest server URL arrays into a
 * handler message. run posts 1001 first, then the 2001 config message if one was built. Through
 * finally it always posts 1000 after 500 ms, even on empty content or an exception.
 * buildConfigMessage returns null if the main URL key is missing, its array is empty, or anything
 * throws. interrupt does nothing, so run always runs to the end.
 */
package app.probe;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DataCodec;

import app.config.ConfigDecoder;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the speedtest server configuration and passes it to the handler.
 */
public class SpeedtestConfigTask extends CancellableTask {
    private final Handler handler;

    public SpeedtestConfigTask(Handler handler) {
        this.handler = handler;
    }

    /**
     * A missing or empty array leaves the key absent from the bundle.
     */
    private static void putStringArrayIfPresent(final JSONObject json, final String key, final Bundle config) {
        final String[] values = DataCodec.optStringArray(json, key, null);

        if (values != null && values.length > 0) {
            config.putStringArray(key, values);
        }
    }

    public static Message buildConfigMessage(final JSONObject json) {
        try {
            // A key that is present but holds an empty array passes this check and still yields
            // null, without logging.
            if (!json.has("speedtest_server_url")) {
                RoMonitor.logException(new JSONException("Can't update speedtest server config due to missing config key."));
                return null;
            }

            final Bundle config = new Bundle();
            final String[] urls = DataCodec.optStringArray(json, "speedtest_server_url", null);

            if (urls != null && urls.length >= 1) {
                config.putStringArray("speedtest_server_url", urls);

                // The four optional arrays are copied only when the main URL array is present.
                putStringArrayIfPresent(json, "speedtest_server_url_downlink", config);
                putStringArrayIfPresent(json, "speedtest_server_url_uplink", config);
                putStringArrayIfPresent(json, "speedtest_server_url_ping", config);
                putStringArrayIfPresent(json, "speedtest_server_url_website", config);

                final Message res = new Message();
                res.what = 2001;
                res.setData(config);

                return res;
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }

        return null;
    }

    /**
     * Interrupts the current task.
     */
    @Override
    public void interrupt() {
        // Intentionally left blank
    }

    /**
     * Runs the task.
     */
    @Override
    public void run() {
        try {
            handler.sendEmptyMessage(1001);
            final byte[] content = DataCodec.encodeWithMode(RoMonitor.getConfig().getConfigFileUrl(), 5000);
            // Returns without a message; finally still posts 1000.
            if (content.length == 0){
                RoMonitor.logException(new IOException("Invalid speedtest server config length."));
                return;
            }
            final JSONObject json = ConfigDecoder.decodeWithDefaults(content);
            final Message config = buildConfigMessage(json);

            if (config != null) {
                handler.sendMessage(config);
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        } finally {
            handler.sendEmptyMessageDelayed(1000, 500L);
        }
    }
}
