/*
 * Maps the first six hex characters of a MAC address to a router vendor, using a table kept in a
 * lazily created singleton and mirrored to AppPrefs. On construction the table is loaded from the
 * stored easybox and fritzbox strings. When the stored easybox string is empty, the built-in
 * prefixes are loaded instead and then saved. registerMac adds prefixes and saves again;
 * lookupVendor only reads.
 */
package dns;

import app.store.AppPrefs;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VendorLookup {
    /**
     * Keys are 12-character strings, the first six MAC hex characters followed by "000000"; values
     * are Vendor.
     */
    private HashMap vendorByPrefix;
    private static VendorLookup instance;

    public enum Vendor {
        FRITZBOX, EASYBOX, UNKNOWN, NOT_SUPPORTED
    }

    private VendorLookup() {
        vendorByPrefix = new HashMap();
        ensureLoaded();
    }

    public static VendorLookup getInstance() {
        if (instance == null) instance = new VendorLookup();
        return instance;
    }

    private void ensureLoaded() {
        if (vendorByPrefix == null || vendorByPrefix.isEmpty()) {
            populateDefaults();
        }
    }

    /**
     * data is the "#"-joined form that saveToSettings writes. "A##B#" splits to A, empty and B;
     * the empty entry is skipped, and a key already present keeps its first vendor.
     */
    private void addPrefixes(String data, Vendor v) {
        if (data == null || data.length() <= 0) return;

        String[] lst = data.split("#");

        if (lst.length > 0) {
            for (String k : lst) {
                if (k.length() > 0) {
                    if (!this.vendorByPrefix.containsKey(k)) {
                        this.vendorByPrefix.put(k, v);
                    }
                }
            }
        }
    }

    private void populateDefaults() {
        if (vendorByPrefix == null) vendorByPrefix = new HashMap();

        // Only the stored easybox string decides this branch. When it is empty, the built-in table
        // is used and both stored strings are rewritten, even if a fritzbox string was stored.
        if (AppPrefs.getOuiEasybox().length() == 0) {
            vendorByPrefix.put("002308000000", Vendor.EASYBOX);
            vendorByPrefix.put("8A252C000000", Vendor.EASYBOX);
            vendorByPrefix.put("944A0C000000", Vendor.EASYBOX);
            vendorByPrefix.put("507E5D000000", Vendor.EASYBOX);
            vendorByPrefix.put("00264D000000", Vendor.EASYBOX);
            vendorByPrefix.put("00040E000000", Vendor.FRITZBOX);
            vendorByPrefix.put("00150C000000", Vendor.FRITZBOX);
            vendorByPrefix.put("001A4F000000", Vendor.FRITZBOX);
            vendorByPrefix.put("001C4A000000", Vendor.FRITZBOX);
            vendorByPrefix.put("001F3F000000", Vendor.FRITZBOX);
            vendorByPrefix.put("0024FE000000", Vendor.FRITZBOX);
            vendorByPrefix.put("0896D7000000", Vendor.FRITZBOX);
            vendorByPrefix.put("246511000000", Vendor.FRITZBOX);
            vendorByPrefix.put("3431C4000000", Vendor.FRITZBOX);
            vendorByPrefix.put("3481C4000000", Vendor.FRITZBOX);
            vendorByPrefix.put("5C4979000000", Vendor.FRITZBOX);
            vendorByPrefix.put("9CC7A6000000", Vendor.FRITZBOX);
            vendorByPrefix.put("BC0543000000", Vendor.FRITZBOX);
            vendorByPrefix.put("C02506000000", Vendor.FRITZBOX);
            vendorByPrefix.put("C80E14000000", Vendor.FRITZBOX);
            // Save to settings
            saveToSettings();
        } else {
            //EASYBOX
            addPrefixes(AppPrefs.getOuiEasybox(), Vendor.EASYBOX);
            // FRITZBOX
            addPrefixes(AppPrefs.getOuiFritzbox(), Vendor.FRITZBOX);
        }
    }

    /**
     * Writes each vendor's keys as "K1#K2#", capped at 100 keys per vendor. HashMap order decides
     * which keys are kept past the cap, and UNKNOWN or NOT_SUPPORTED entries are not stored.
     */
    private void saveToSettings() {
        if (vendorByPrefix != null && !vendorByPrefix.isEmpty()) {
            StringBuilder ssEasyBox = new StringBuilder(256);
            StringBuilder ssFritzBox = new StringBuilder(256);

            int i = 0, j = 0;
            final int max = 100;

            for (Object obj : vendorByPrefix.entrySet()) {
                Map.Entry e = (Map.Entry) obj;
                if (e.getValue() == Vendor.EASYBOX && i < max) {
                    ssEasyBox.append(e.getKey());
                    ssEasyBox.append("#");
                    i++;
                } else if (e.getValue() == Vendor.FRITZBOX && j < max) {
                    ssFritzBox.append(e.getKey());
                    ssFritzBox.append("#");
                    j++;
                }
            }

            AppPrefs.setOuiEasybox(ssEasyBox.toString());
            AppPrefs.setOuiFritzbox(ssFritzBox.toString());
        }
    }

    public Vendor lookupVendor(String mac) {
        if (mac == null) return Vendor.UNKNOWN;

        // Example: "00:04:0E:12:34:56" becomes "00040E123456", and the key is "00040E000000".
        // The key is matched as given first, then in uppercase.
        mac = mac.trim().replace(":", "");

        // Only colons are removed, so a dash-separated address or one of any other length gives
        // UNKNOWN.
        if (mac.length() != 12) return Vendor.UNKNOWN;

        String k = mac.substring(0, 6) + "000000";

        if (this.vendorByPrefix.containsKey(k)) {
            return (Vendor) this.vendorByPrefix.get(k);
        }

        k = k.toUpperCase(Locale.ROOT);
        if (this.vendorByPrefix.containsKey(k)) {
            return (Vendor) this.vendorByPrefix.get(k);
        }

        return Vendor.UNKNOWN;
    }

    /**
     * Adds the prefix of mac under vendor unless that prefix is already known, then saves the
     * whole table even when nothing changed. The stored prefix keeps the input's letter case.
     */
    public void registerMac(String mac, Vendor vendor) {
        if (mac == null) {
            //No data?
        } else if (mac.equals("02:00:00:00:00:00")) {
            //No access
        } else {
            // Clean mac format
            mac = mac.trim().replace(":", "");

            // An address of the wrong length returns before saving.
            if (mac.length() != 12) return;

            // Main prefix
            mac = mac.substring(0, 6) + "000000";

            if (mac != null) {
                if (vendorByPrefix != null && !this.vendorByPrefix.containsKey(mac)) {
                    this.vendorByPrefix.put(mac, vendor);
                }
            }

            // Save to settings
            saveToSettings();
        }
    }
}
