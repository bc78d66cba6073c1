/*
 * Creates the WifiScanner on the first call and returns that same instance on every later call.
 */
package wifi.scan;

public abstract class WifiScannerHolder {
    private static WifiScanner instance;

    public static WifiScanner getInstance() {
        if (instance == null) {
            instance = new WifiScanner();
        }
        return instance;
    }
}
