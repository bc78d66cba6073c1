/*
 * Lists test results as rows of date, type icon, download, upload and ping, with an optional
 * checkbox per row for multi-select. Selection is kept in a SparseBooleanArray keyed by list
 * position, not by item, so every change to the item list either clears it or is refused while
 * selection mode is on. getView binds each row from the item at that position and shows the
 * checkbox state only in selection mode.
 */
package app.results;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.StringResources;
import app.res.ViewIds;

import com.ixvoza.speedtest.UnitFormatter;

import app.results.TestResult;

import network.NetworkTypes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ResultsAdapter extends BaseAdapter {

    /**
     * Day, month and year, then a line break and hours and minutes, in one static formatter shared
     * by all adapters.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy \n HH:mm");

    private Context context;
    private List items = new ArrayList<>();
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();

    private boolean selectionMode = false;

    private UnitFormatter formatter = new UnitFormatter();

    public ResultsAdapter(Context context) {
        this.context = context;
    }

    private boolean isAllSelected() {
        // With no items both counts are 0, so an empty list counts as fully selected and
        // toggleSelectAll clears.
        return getSelectedCount() == getCount();
    }

    private String formatPing(double ping) {
        // Formats with no decimals and a line break before the unit, e.g. 23.6 gives "24\nms"; a
        // ping of exactly 0 shows the unavailable text.
        return ping != 0 ? String.format(Locale.GERMAN, "%.0f\nms", ping) : context.getString(StringResources.pingUnavailable);
    }

    private String formatRating(int rating) {
        // Ratings below 1 show "-"; others become value and unit on two lines via UnitFormatter.
        if (rating >= 1) {
            UnitFormatter.FormattedValue value = formatter.format(rating);
            return value.getValue() + "\n" + context.getString(value.getUnit());
        } else {
            return "-";
        }
    }

    private boolean isSelected(int position) {
        // Positions never set read as false.
        return selectedPositions.get(position);
    }

    private void setNetworkIcon(TestResult entry, ImageView view) {
        int resId = -1;
        NetworkTypes.NetworkType networkType = NetworkTypes.fromCode(entry.getNetworkCode());
        switch (networkType) {
            // Classes without an icon of their own, such as CLASS_WIFI, share the unknown one.
            case UNKNOWN:
            default:
                resId = DrawableRes.iconNetworkUnknown;
                break;
            case CLASS_2G:
                resId = DrawableRes.iconNetwork2g;
                break;
            case CLASS_3G:
                resId = DrawableRes.iconNetwork3g;
                break;
            case CLASS_4G:
                resId = DrawableRes.iconNetwork4g;
                break;
            case CLASS_5G:
                resId = DrawableRes.iconNetwork5g;
                break;
        }
        view.setImageResource(resId);
    }

    private void bindRow(View layout, TestResult entry) {
        TextView date = layout.findViewById(ViewIds.dateText);

        // format timestamp to date
        Date dateValue = new Date(entry.getTimestamp());
        date.setText(dateFormat.format(dateValue));

        ImageView icon = layout.findViewById(ViewIds.typeIcon);
        bindTypeIcon(entry, icon);

        TextView textDownload = layout.findViewById(ViewIds.downloadText);
        textDownload.setText(formatRating(entry.getDownloadRating()));

        TextView textUpload = layout.findViewById(ViewIds.uploadText);
        textUpload.setText(formatRating(entry.getUploadRating()));

        TextView textPing = layout.findViewById(ViewIds.pingText);
        textPing.setText(formatPing(entry.getPing()));
    }

    private void bindTypeIcon(TestResult entry, ImageView view) {
        // Types other than 0 and 1 leave the image view unchanged.
        switch (entry.getType()) {
            case 0:
                setNetworkIcon(entry, view);
                break;
            case 1:
                view.setImageResource(DrawableRes.iconCoverage);
                break;
        }
    }

    private void setAllSelected(boolean select) {
        // Writes a flag for each current position, so positions added later start unselected.
        for (int position = 0; position < getCount(); position++) {
            selectedPositions.put(position, select);
        }
    }

    public void clearSelection() {
        setAllSelected(false);
    }

    @Override
    public TestResult getItem(int i) {
        return (TestResult) items.get(i);
    }

    public int getSelectedCount() {
        return getSelectedItems().size();
    }

    public List getSelectedItems() {
        List selected = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (selectedPositions.get(i)) {
                selected.add(getItem(i));
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // The timestamp serves as the row id.
        return ((TestResult) items.get(i)).getTimestamp();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TestResult entry = getItem(position);

        View layout = convertView;
        // A recycled row is reused, so every field and the checkbox are set again on each bind.
        if (layout == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            layout = inflater.inflate(LayoutIds.resultItem, parent, false);
        }

        bindRow(layout, entry);
        if (selectionMode) {
            layout.findViewById(ViewIds.selectCheckBox).setVisibility(View.VISIBLE);
            ((CheckBox) layout.findViewById(ViewIds.selectCheckBox)).setChecked(isSelected(position));
        } else {
            layout.findViewById(ViewIds.selectCheckBox).setVisibility(View.GONE);
        }

        return layout;
    }

    public void deleteSelected() {
        // Runs from the last position down, because removing an item shifts later ones left; with
        // positions 1 and 3 selected, 3 is removed first, so 1 still names the right item.
        for (int position = items.size() - 1; position >= 0; position--) {
            // delete from back to front
            if (selectedPositions.get(position)) {
                items.remove(position);
            }
        }
        // The remaining items have new positions, so the old flags would point at the wrong rows.
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public void selectAll() {
        setAllSelected(true);
    }

    public void setSelectionMode(boolean enable) {
        selectionMode = enable;

        if (!enable) {
            clearSelection();
        }

        notifyDataSetChanged();
    }

    public void setSelected(int position, boolean select) {
        // Does not refresh the list; the change shows when a caller notifies the adapter or the
        // row is rebound.
        selectedPositions.put(position, select);
    }

    public void setItems(List results) {
        items.clear();
        // Selection is cleared with the items, since flags are tied to positions.
        selectedPositions.clear();

        for (TestResult entry : (List<TestResult>) results) {
            items.add(entry);
        }

        notifyDataSetChanged();
    }

    public void sort(Comparator<TestResult> comparator) {
        // Ignored in selection mode, as reordering would move items away from their selection
        // flags.
        if (!selectionMode) {
            Collections.sort(this.items, comparator);
            notifyDataSetChanged();
        }
    }

    public void toggleSelectAll() {
        if (!isAllSelected()) {
            selectAll();
        } else {
            clearSelection();
        }
        notifyDataSetChanged();
    }
}
