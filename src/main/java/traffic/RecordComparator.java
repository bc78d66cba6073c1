/*
 * Orders TrafficRecords by a mode fixed at construction: 0 compares total bytes, 1 compares
 * received bytes, 2 compares sent bytes.
 */
package traffic;

import java.util.Comparator;

public class RecordComparator implements Comparator {

    private int mode = 0;

    public RecordComparator(int type) {
        this.mode = type;
    }


    public int compareBy(TrafficRecord current, TrafficRecord next) {
        if (this.mode == 0) {
            return current.compareTotal(next);
        } else if (this.mode == 1) {
            return current.compareRx(next);
        } else if (this.mode == 2) {
            return current.compareTx(next);
        }
        // Any other mode reports every pair as equal.
        return 0;
    }

    /**
     * Casts both arguments, so a non-TrafficRecord element throws ClassCastException.
     */
    public int compare(Object current, Object record) {
        TrafficRecord a = (TrafficRecord)current;
        TrafficRecord b = (TrafficRecord)record;

        return compareBy(a,b);
    }
}
