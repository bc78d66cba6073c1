/*
 * Hands out three independent random ids, each created on first request and then kept under its
 * own key, and stores a device id that is supplied from outside. When the monitoring permissions
 * do not allow a user id, a fixed placeholder is returned instead, and nothing is generated or
 * stored. reset blanks the three keys so that the next permitted read creates fresh ids.
 */
package app.store;

import android.text.TextUtils;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DataCodec;

import java.security.SecureRandom;

public final class RandomIdStore {

    public static final RandomIdStore INSTANCE = new RandomIdStore();

    private RandomIdStore() {}

    /**
     * A missing or empty stored value triggers generation: 8 bytes from SecureRandom are
     * hex-encoded by DataCodec and saved, so later calls return the same id.
     */
    private final String getOrCreateRandomId(String key) {
        String id = PrefsStore.getStringOr(key, "");

        if (TextUtils.isEmpty(id)) {
            SecureRandom random = new SecureRandom();
            byte[] bytes = new byte[8];
            random.nextBytes(bytes);
            id = DataCodec.toHexString(bytes);
            PrefsStore.putString(key, id);
        }
        return id;
    }

    public static final void reset() {
        PrefsEditor ed = new PrefsEditor();
        // Empty strings count as missing in getOrCreateRandomId, so blanking the keys is enough to
        // force new ids.
        ed.putString("KEY_RANDOM_ID_1", "");
        ed.putString("KEY_RANDOM_ID_2", "");
        ed.putString("KEY_RANDOM_ID_3", "");
        ed.apply();
    }

    public static final String getPrimaryRandomId() {
        if (RoMonitor.getPermissions().isUserId()) {
            return INSTANCE.getOrCreateRandomId("KEY_RANDOM_ID_1");
        } else {
            return "0000000000000001";
        }
    }

    public static final String getSecondaryRandomId() {
        if (RoMonitor.getPermissions().isUserId()) {
            return INSTANCE.getOrCreateRandomId("KEY_RANDOM_ID_2");
        } else {
            return "0000000000000001";
        }
    }

    public static final String getTertiaryRandomId() {
        if (RoMonitor.getPermissions().isUserId()) {
            return INSTANCE.getOrCreateRandomId("KEY_RANDOM_ID_3");
        } else {
            return "0000000000000001";
        }
    }

    /**
     * Returns an empty string until setDeviceId has been called.
     */
    public static final String getDeviceId() {
        String deviceId = PrefsStore.getStringOr("KEY_DEVICE_ID", "");
        return deviceId;
    }

    public static final void setDeviceId(String strDeviceId) {
        PrefsStore.putString("KEY_DEVICE_ID", strDeviceId);
    }
}
