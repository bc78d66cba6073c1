/*
 * Reads a system property by key only on devices whose manufacturer string contains "samsung" in
 * any letter case; every other device gets null.
 */
package devices;

import android.os.Build;

public abstract class DeviceProperties {
    private static boolean samsungDevice;

    static {
        String manufacturer = Build.MANUFACTURER;
        samsungDevice = manufacturer != null && manufacturer.toLowerCase().contains("samsung");
    }

    public static String getProperty(String key) {
        if (samsungDevice) {
            return SystemPropertyReader.getSystemProperty(key);
        }
        return null;
    }
}
