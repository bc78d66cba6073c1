/*
 * ArrayAdapter whose items come from its own list rather than from the adapter's internal storage.
 * The super constructor gets no data, so item count, lookup, id and position are all overridden to
 * read the entries field.
 */
package linespeed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class LineSpeedAdapter extends ArrayAdapter {
    private List entries;

    public LineSpeedAdapter(Context context, int textViewResourceId, List list) {
        super(context, textViewResourceId);
        this.entries = list;
    }

    @Override
    public LineSpeedEntry getItem(int position) {
        return (LineSpeedEntry)this.entries.get(position);
    }

    /**
     * Compares with equals and returns the first matching position, or -1; getPosition relies on
     * this, so the result depends on how LineSpeedEntry implementations define equals.
     */
    public int indexOfEntry(LineSpeedEntry entry) {
        int index = 0;
        while (index < this.entries.size()) {
            if (((LineSpeedEntry)this.entries.get(index)).equals(entry))
                return index;
            index++;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entry's own id, widened to long, rather than its position.
        return ((LineSpeedEntry)entries.get(position)).getId();
    }

    @Override
    public int getPosition(Object item) {
        return indexOfEntry((LineSpeedEntry)item);
    }
}
