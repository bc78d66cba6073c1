/*
 * Static linear searches over a raw list of LineSpeedEntry by id, where the first match wins. Each
 * element is cast, so an element that is not a LineSpeedEntry throws ClassCastException once the
 * scan reaches it.
 */
package linespeed;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FixedLineSpeedLookup {
    public static final FixedLineSpeedLookup INSTANCE = new FixedLineSpeedLookup();

    private FixedLineSpeedLookup() {
    }

    /**
     * Returns null when the list is empty or no entry has the id.
     */
    public static final LineSpeedEntry findById(List entries, int id) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        for (LineSpeedEntry entry : (List<LineSpeedEntry>) entries) {
            if (entry.getId() == id) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Returns the position of the first entry with the id, or -1 when there is none, for example
     * an id of 3 in entries with ids [1, 3, 3] gives 1.
     */
    public static final int indexOfId(List entries, int id) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        int index = 0;

        for(int size = entries.size(); index < size; ++index) {
            if (((LineSpeedEntry)entries.get(index)).getId() == id) {
                return index;
            }
        }

        return -1;
    }
}
