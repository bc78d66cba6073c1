/*
 * Works out which local interface is currently sharing the connection and how many bytes it has
 * moved since it was chosen. Each refresh first asks the connectivity provider for tethered
 * interface names and keeps the first one present under /sys/class/net. Failing that, it probes
 * fixed name lists grouped by type key. The chosen name and type are compared with the previous
 * refresh to either restart or advance the byte counters, and newly seen tethered names are
 * persisted across restarts. getCurrentType, getRxBytes and getTxBytes stay at zero until refresh
 * has run.
 */
package app.monitor;

import app.compat.ServiceRegistry;
import app.device.NetworkTrafficReader;
import app.store.AppPrefs;
import kotlin.text.Regex;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import platform.api.ConnectivityAccess;
import platform.api.WifiAccess;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class InterfaceTracker {
    private final WifiAccess settings;
    private ConnectivityAccess interfaceSource;
    /**
     * Set to 0 when no interface was found, 4 for a tethered interface in none of the lists, and
     * otherwise the key of the list that matched.
     */
    private int currentType;
    /**
     * Holds the type from the previous refresh. Together with lastInterface it decides whether the
     * counters continue or restart.
     */
    private int previousType;
    /**
     * Holds counter readings taken when the interface was chosen: key 1 is received bytes and key
     * 2 is transmitted bytes. An empty map makes the next update store fresh readings.
     */
    private final HashMap baseline;
    /**
     * Holds the tethered interface names seen so far, mirrored into preferences as one '#'-joined
     * string.
     */
    private final HashSet knownInterfaces;
    private long txBytes;
    private long rxBytes;
    private String lastInterface;
    // Interface names by interface type
    private final Map interfaceTypes;
    public static final /* synthetic */ InterfaceTracker.Companion companion = new InterfaceTracker.Companion(null);

    /**
     * Joins the names with '#' and no prefix, suffix or limit; for example, {a, b} gives "a#b". A
     * HashSet fixes no iteration order.
     */
    public final String joinKnownInterfaces() {
        return CollectionsKt.joinToString(
                this.knownInterfaces,
                "#",
                "",
                "",
                -1,
                "...",
                null
        );
    }

    /**
     * Writes the preference only when the name is new, so repeated refreshes on the same interface
     * store nothing.
     */
    private final void addKnownInterface(String iface) {
        if (!this.knownInterfaces.contains(iface)) {
            this.knownInterfaces.add(iface);
            AppPrefs.setUnknownTetheringInterface(this.joinKnownInterfaces());
        }
    }

    private final boolean interfaceExists(String iface) {
        File networkInterface = new File("/sys/class/net/" + iface);
        return networkInterface.exists();
    }

    /**
     * Returns the first name, in list order, whose /sys/class/net entry exists. Returns null when
     * none does, including for an empty list.
     */
    private final String findExistingInterface(List interfaces) {
        Iterator iterator = ((Iterable)interfaces).iterator();
        Object o;
        do {
            if (iterator.hasNext()) {
                o = iterator.next();
                String iface = (String)o;
                if (!this.interfaceExists(iface)) continue;
            } else {
                o = null;
            }
            break;
        } while (true);
        return (String)o;
    }

    /**
     * True only when Wi-Fi is off and the access point is on. refresh uses it to accept type 1, or
     * to turn an unmatched tethered interface into type 1.
     */
    private final boolean isDataUsable() {
        WifiAccess wifi = settings;
        return !wifi.isWifiEnabled() && wifi.isWifiApEnabled();
    }

    /**
     * Rebuilds the set from the '#'-joined string written by addKnownInterface. With no stored
     * value the set stays empty.
     */
    private final void loadKnownInterfaces() {
        String stored = AppPrefs.getUnknownTetheringInterface();
        if (stored != null) {
            String[] entries = (String[]) ((Collection) new Regex("#").split(stored, 0))
                    .toArray(new String[0]);
            this.knownInterfaces.addAll((Collection) CollectionsKt.listOf(Arrays.copyOf(entries, entries.length)));
        }
    }

    private final void resetCounters() {
        this.rxBytes = 0;
        this.txBytes = 0;
        this.baseline.clear();
    }

    /**
     * After a reset, the first call stores the current readings as the baseline, so both counters
     * read 0. Later calls report growth since then; for example, a baseline rx of 1000 and a
     * reading of 1500 give rxBytes 500.
     */
    private final void updateCounters(String iface) {
        long rx = NetworkTrafficReader.getRxBytes(iface);
        long tx = NetworkTrafficReader.getTxBytes(iface);
        if (this.baseline.isEmpty()) {
            this.baseline.put(Integer.valueOf(1), rx);
            this.baseline.put(Integer.valueOf(2), tx);
        }
        this.rxBytes = 0;
        this.txBytes = 0;
        Object base;
        if (this.baseline.containsKey(Integer.valueOf(1))) {
            base = this.baseline.get(Integer.valueOf(1));
            this.rxBytes = rx - ((Number)base).longValue();
        }
        if (this.baseline.containsKey(Integer.valueOf(2))) {
            base = this.baseline.get(Integer.valueOf(2));
            this.txBytes = tx - ((Number)base).longValue();
        }
    }

    public final long getRxBytes() {
        return this.rxBytes;
    }

    public final long getTxBytes() {
        return this.txBytes;
    }

    public final int getCurrentType() {
        return this.currentType;
    }

    public final void refresh() {
        String iface;
        String[] dnsEntry;
        // Platform-reported tethered names take precedence, and the loop keeps the first one that
        // exists on the file system.
        dnsEntry = interfaceSource.getTetheredIfaces();
        int dnsCount = dnsEntry.length;
        int i = 0;
        while (true) {
            if (i >= dnsCount) {
                iface = null;
                break;
            }
            String candidate = dnsEntry[i];
            if (interfaceExists(candidate)) {
                iface = candidate;
                break;
            }
            ++i;
        }

        // No tethered interface exists, so each type's fixed list is probed. A type other than 1
        // is accepted as soon as one of its names exists; type 1 is accepted only when
        // isDataUsable holds, and otherwise the scan goes on.
        if (iface == null) {
            this.currentType = 0;
            Iterator types = this.interfaceTypes.entrySet().iterator();

            while(types.hasNext()) {
                Map.Entry type = (Map.Entry)types.next();
                // iface is overwritten on each pass, so when no type is accepted it holds the last
                // list's result.
                iface = this.findExistingInterface((List)type.getValue());
                if (iface != null) {
                    if (((Number)type.getKey()).intValue() != 1) {
                        this.currentType = ((Number)type.getKey()).intValue();
                        break;
                    }

                    if (this.isDataUsable()) {
                        this.currentType = ((Number)type.getKey()).intValue();
                        break;
                    }
                }
            }
        } else {
            // 4: interface not found in the known type lists
            this.currentType = 4;
            Iterator types = this.interfaceTypes.entrySet().iterator();

            // Classifies the tethered name by the first list that contains it.
            while(types.hasNext()) {
                Map.Entry type = (Map.Entry)types.next();
                if (((List)type.getValue()).contains(iface)) {
                    this.currentType = ((Number)type.getKey()).intValue();
                    break;
                }
            }

            if (this.currentType == 4 && this.isDataUsable()) {
                this.currentType = 1;
            }

            this.addKnownInterface(iface);
        }

        String previousInterface = this.lastInterface;
        if (iface != null) {
            // A change of interface or type clears the counters and the baseline; the
            // following refresh then stores a new baseline.
            if (!(iface.equals(previousInterface) && this.currentType == this.previousType)) {
                this.resetCounters();
            } else {
                this.updateCounters(iface);
            }

            this.lastInterface = iface;
        } else {
            // With nothing found, the "unknown" marker is stored, so the next interface found
            // starts a new baseline.
            this.currentType = 0;
            this.lastInterface = "unknown";
            this.resetCounters();
        }

        this.previousType = this.currentType;
    }

    /**
     * No refresh runs here. knownInterfaces must exist before loadKnownInterfaces fills it.
     */
    public InterfaceTracker() {
        this.baseline = new HashMap(2);
        this.knownInterfaces = new HashSet();
        this.lastInterface = "unknown";
        this.loadKnownInterfaces();
        ServiceRegistry.Companion registry = ServiceRegistry.Companion;
        this.settings = registry.getDataUsageProvider();
        this.interfaceSource = registry.getConnectivityProvider();
        // Defines fixed name lists keyed 1, 2 and 3, which refresh scans in the map's iteration
        // order.
        this.interfaceTypes = MapsKt.mapOf(
                TuplesKt.to(1, CollectionsKt.listOf(new String[]{"wlan0", "wl0.1", "swlan0"})),
                TuplesKt.to(2, CollectionsKt.listOf(new String[]{"rndis0", "usb0"})),
                TuplesKt.to(3, CollectionsKt.listOf(new String[]{"bt-pan", "bnep0"}))
        );
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
