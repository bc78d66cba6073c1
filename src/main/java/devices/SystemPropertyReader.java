/*
 * Looks up Android system properties through reflection. The hidden class is resolved once when
 * the class loads, and its static get(String) is called on each request.
 */
package devices;

import app.compat.ServiceRegistry;

public abstract class SystemPropertyReader {
    /**
     * Resolved once by reflection. Null when the SDK version is above 26 or the class cannot be
     * found.
     */
    private static final Class systemPropertiesClass = loadSystemPropertiesClass();


    private static Class loadSystemPropertiesClass() {
        Class<?> cls;
        if (ServiceRegistry.getSdkVersion() <= 26) {
            try {
                cls = Class.forName("android.os.SystemProperties");
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        } else {
            cls = null;
        }
        return cls;
    }

    public static String getSystemProperty(String key) {
        Class property = systemPropertiesClass;
        // The class and the SDK level are both checked again here, and either check failing yields
        // null.
        if (property != null && ServiceRegistry.getSdkVersion() <= 26) {
            try {
                // Any reflection failure is swallowed and yields null, including a missing method
                // or a result that is not a String.
                return (String) property.getMethod("get", String.class).invoke(null, key);
            } catch (Exception e) {
            }
        }
        return null;
    }
}
