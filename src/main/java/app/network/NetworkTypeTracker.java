/*
 * Tracks, for each network class (2G, 3G, 4G, unknown), whether a signal-level source is enabled,
 * and persists those flags as a string in app preferences under a storage key. Each addLevel call
 * measures the seconds since the previous call. When that gap is 1 to 300 seconds, it adds the
 * previous type and the gap to a histogram kept for the current class. A per-class counter capped
 * at 10 counts those samples. When the counter would reach 10, the histogram's classification is
 * consulted and may update the stored flag. All maps are keyed by NetworkType ordinals; counts and
 * flags start with four keys, while sessions grows as classes appear.
 */
package app.network;

import app.store.AppPrefs;
import java.util.HashMap;
import java.util.Set;
import netinfo.NetworkUtils;
import netinfo.StorageInfo;
import network.NetworkTypes.NetworkType;

public class NetworkTypeTracker {
    private String storageKey;
    /**
     * Cap on the per-class sample counter; reaching it triggers a classification of that class's
     * histogram.
     */
    private final long CHASE_SIGNAL_LEVEL_FAST_FILTER = 10L;

    /**
     * Every class starts with the given flag, then loadState overrides it with any stored value;
     * counts start at zero for all four classes.
     */
    public NetworkTypeTracker(boolean enabled, String st) {
        this.storageKey = st;
        this.enabledByType = new HashMap<>(4);
        this.enabledByType.put(NetworkType.CLASS_2G.ordinal(), enabled);
        this.enabledByType.put(NetworkType.CLASS_3G.ordinal(), enabled);
        this.enabledByType.put(NetworkType.CLASS_4G.ordinal(), enabled);
        this.enabledByType.put(NetworkType.UNKNOWN.ordinal(), enabled);

        loadState();

        this.sessions = new HashMap<>(4);
        this.counts = new HashMap<>(4);
        this.counts.put(NetworkType.CLASS_2G.ordinal(), 0L);
        this.counts.put(NetworkType.CLASS_3G.ordinal(), 0L);
        this.counts.put(NetworkType.CLASS_4G.ordinal(), 0L);
        this.counts.put(NetworkType.UNKNOWN.ordinal(), 0L);
    }

    private Integer lastType = null;
    private Long lastTime = null;
    /**
     * Holds a network class ordinal from NetworkUtils, not the raw type passed to
     * addLevel.
     */
    private int currentType = NetworkUtils.getCurrentNetworkType().getNetworkClass().ordinal();

    private HashMap counts = null;
    private Long getCount() {
        if (this.counts.containsKey(this.currentType)) {
            return (Long) this.counts.get(this.currentType);
        } else {
            return null;
        }
    }
    /**
     * Parses "type,flag#" records in the form that saveState writes; for example, "2,1#3,0#"
     * enables ordinal 2 and disables ordinal 3. Records without exactly two fields, or with an
     * ordinal not in the map, are skipped, and Integer.valueOf throws NumberFormatException on a
     * non-numeric type field.
     */
    private void loadState() {
        String report = AppPrefs.getSignalLevelSourceRatValidity(this.storageKey);
        if (report == null) {
            return;
        }
        String[] lines = report.split("#");
        if (lines == null) {
            return;
        }
        for (String ln : lines) {
            if (ln == null) {
                continue;
            }
            String[] items = ln.split(",");
            if (items == null) {
                continue;
            }
            if (items.length != 2) {
                continue;
            }
            Integer type = Integer.valueOf(items[0]);
            if (this.enabledByType.containsKey(type)) {
                this.enabledByType.put(type, items[1].equals("1"));
            }
        }
    }
    private void setCount(long count) {
        if (this.counts.containsKey(this.currentType)) {
            this.counts.put(this.currentType, count);
        }
    }
    private void incrementCount() {
        Long count = getCount();
        if (count == null) {
            return;
        }
        // Example: at a count of 9, the next sample consults isFastNetwork. If that returns false,
        // the count goes back to 1; if it returns true, the count is stored as 10 and later calls
        // return here without classifying again.
        if (count >= CHASE_SIGNAL_LEVEL_FAST_FILTER) {
            return;
        }
        if (((count + 1L) >= CHASE_SIGNAL_LEVEL_FAST_FILTER) && !isFastNetwork()) {
            count = 0L;
        }
        setCount(count + 1);
    }

    private void recordType(int type) {
        this.lastType = type;
        this.lastTime = StorageInfo.getElapsedRealtime();
        this.currentType = NetworkUtils.getCurrentNetworkType().getNetworkClass().ordinal();
    }
    private HashMap sessions = null;
    private boolean isFastNetwork() {
        if (!this.sessions.containsKey(this.currentType)) {
            return false;
        }
        CellLevelHistogram session = (CellLevelHistogram) this.sessions.get(this.currentType);
        int res = session.classify();
        // Results 1 and 5 return true. Results below 2, and result 5, also store the flag (true
        // only for 1) and persist it; other results from 2 upward return false without saving.
        boolean predict = res == 1 || res == 5;
        if (res >= 2 && res != 5 ) {
            return predict;
        }
        this.enabledByType.put(this.currentType, res == 1);
        saveState();
        return predict;
    }

    /**
     * Writes every flag as "ordinal,1#" or "ordinal,0#", the format that loadState reads back.
     */
    private void saveState() {
        if (this.enabledByType == null) {
            return;
        }
        StringBuilder report = new StringBuilder();
        Set<Integer> set = this.enabledByType.keySet();
        for (int type : set) {
            boolean enabled = (boolean) this.enabledByType.get(type);
            String val = enabled ? "1" : "0";
            report.append(type);
            report.append(",");
            report.append(val);
            report.append("#");
        }
        AppPrefs.setSignalLevelSourceRatValidity(this.storageKey, report.toString());
    }


    private HashMap enabledByType = null;

    /**
     * A type with no flag entry reports false.
     */
    public boolean isTracked(NetworkType type) {
        if (!this.enabledByType.containsKey(type.ordinal())) {
            return false;
        }
        return (boolean) this.enabledByType.get(type.ordinal());
    }



    public void addLevel(int type) {
        if (this.lastType == null || this.lastTime == null) {
            recordType(type);
            return;
        }
        long current = StorageInfo.getElapsedRealtime();
        long diff = current - this.lastTime;
        // The gap is rounded to whole seconds; 1499 ms gives 1, while 400 ms gives 0 and is
        // dropped. Gaps over 300 s are dropped too, and either case only restarts timing.
        int sec = (int) Math.round(diff / 1000.0);
        if (sec < 1 || sec > 300) {
            recordType(type);
            return;
        }
        CellLevelHistogram session = null;
        if (this.sessions.containsKey(this.currentType)) {
            session = (CellLevelHistogram) this.sessions.get(this.currentType);
        } else {
            session = new CellLevelHistogram();
        }
        long monotonicTimeSeconds = StorageInfo.getCurrentTimeMillis();
        // The gap is attributed to the type recorded at the previous call and filed under the
        // class that was current at that call.
        session.addSamples(this.lastType, sec, monotonicTimeSeconds);
        this.sessions.put(this.currentType, session);
        incrementCount();
        recordType(type);
    }
}
