/*
 * Shows speed test results in a ListView through a HistoryAdapter and switches between two modes:
 * a normal mode, where a tap opens a result's details in the host SpeedTestHistoryActivity, and a
 * selection mode driven by a SelectionActionMode. Four things move together through
 * setSelectionMode, enableNormalClicks, enableSelectionClicks and exitSelectionMode: the
 * inSelectionMode flag, the actionMode reference, the list's click listeners and the select-all
 * checkbox row. Deleting takes the selected items out of the adapter at once, but hands them to
 * the callbacks only when the confirmation snackbar is dismissed. The adapter is built in onCreate
 * and attached in onViewCreated, so it outlives a recreated view.
 */
package com.ixvoza.speedtest.history.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appseleration.speedtest.R;
import com.google.android.material.snackbar.Snackbar;
import com.ixvoza.speedtest.history.SpeedTestHistoryActivity;

import historyui.HistoryAdapter;
import historyui.SelectionActionMode;
import historyui.SelectionObserver;
import testresult.SpeedTestResult;
import historymodel.HistoryGroup;
import historymodel.SortOption;

import java.util.List;

public class HistoryListFragment extends BaseListFragment {

    /**
     * Created in onCreate, before any view exists, so its items and selection survive the view
     * being recreated.
     */
    private HistoryAdapter adapter;
    /**
     * Valid only between onAttach and onDetach. It is used to open details, to start the action
     * mode and to reach the toolbar menu.
     */
    private SpeedTestHistoryActivity activity;
    /**
     * Kept across onStop and onStart, so onStart can skip the refresh and reapply the mode while
     * the user is selecting.
     */
    private boolean inSelectionMode;
    /**
     * Set only while a selection action mode is running. setSelectionMode creates it and
     * exitSelectionMode drops it, and both updateDeleteMenu and the title updates read it.
     */
    private SelectionActionMode actionMode;

    @BindView(R.id.list)
    ListView list;
    @BindView(R.id.list_fragment_root)
    CoordinatorLayout rootLayout;
    @BindView(R.id.empty)
    View emptyLayout;
    @BindView(R.id.checkBoxSelectAll)
    CheckBox selectAll;

    /**
     * A long press enters selection mode with the pressed row selected. setSelectionMode must run
     * before updateDeleteMenu, because it creates the actionMode that updateDeleteMenu reads. The
     * select-all box then follows the count: with 5 rows and 1 selected it is unchecked, while
     * with a single row that one selection equals the count, so all items are selected and the box
     * is checked. Returning true consumes the press, so no normal click follows it.
     */
    private boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelected(position, true);
        setSelectionMode(true);
        updateDeleteMenu();

        if (adapter.getSelectedCount() < adapter.getCount()) {
            selectAll.setChecked(false);
        } else if (adapter.getSelectedCount() == adapter.getCount()) {
            adapter.selectAllItems();
            selectAll.setChecked(true);
        }
        return true;
    }
    /**
     * In normal mode a tap opens the tapped result's details in the host activity, looked up by
     * the result's id.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SpeedTestResult result = adapter.getItem(position);

        activity.openResultDetails(result.getId());
    }
    /**
     * In selection mode a tap flips the row's own checkbox and copies the new state into the
     * adapter. It then refreshes the action mode title, the delete entry and the select-all box,
     * using the same count rule as a long press.
     */
    private void onItemClickSelecting(AdapterView<?> parent, View view, int position, long id) {
        CheckBox cb = view.findViewById(R.id.checkBox);
        boolean isSelected = !cb.isChecked();
        cb.setChecked(isSelected);
        adapter.setSelected(position, isSelected);
        actionMode.updateTitle(adapter.getSelectedCount());
        updateDeleteMenu();

        if (adapter.getSelectedCount() < adapter.getCount()) {
            selectAll.setChecked(false);
        } else if (adapter.getSelectedCount() == adapter.getCount()) {
            adapter.selectAllItems();
            selectAll.setChecked(true);
        }
    }

    private static void onUndoClicked(View view) {

    }

    /**
     * Delete is enabled only while at least one row is selected. This needs actionMode to be set.
     */
    private void updateDeleteMenu() {
        if (adapter.getSelectedCount() > 0) {
            actionMode.getMenu().findItem(R.id.deleteData).setEnabled(true);
        } else {
            actionMode.getMenu().findItem(R.id.deleteData).setEnabled(false);
        }
    }

    /**
     * The items reach the callbacks only when a callbacks object is registered; without one,
     * nothing is passed on.
     */
    private void deleteItems(List<SpeedTestResult> selected) {
        if (getCallbacks() != null) {
            getCallbacks().onItemsDeleted(selected);
        }
    }

    public static BaseListFragment newInstance() {
        return new HistoryListFragment();
    }

    /**
     * In normal mode a tap opens details and a long press starts selection.
     */
    private void enableNormalClicks() {
        list.setOnItemLongClickListener(this::onItemLongClick);
        list.setOnItemClickListener(this::onItemClick);
    }
    /**
     * In selection mode the long-press listener is removed, and a tap toggles its row instead of
     * opening details.
     */
    private void enableSelectionClicks(){
        list.setOnItemLongClickListener(null);
        list.setOnItemClickListener(null);
        list.setOnItemClickListener(this::onItemClickSelecting);
    }

    /**
     * Builds a long-duration snackbar on rootLayout whose undo action is wired to onUndoClicked.
     * It passes the white colour and the given callback to the snackbar, then shows it and returns
     * it.
     */
    private Snackbar showSnackbar(String message, Snackbar.Callback callback) {
        Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG);
        snackbar.setAction(this.getString(R.string.vodafone_general_undo), HistoryListFragment::onUndoClicked);
        snackbar.m0(getResources().getColor(android.R.color.white));
        snackbar.p(callback);
        snackbar.U();
        return snackbar;
    }

    @Override
    public void onSelectionEvent(SelectionObserver.Event event) {

    }

    @Override
    protected void onItemsLoaded(List<SpeedTestResult> items) {
        // An empty list shows the placeholder and a non-empty one hides it; the adapter receives
        // the list either way.
        if (items.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        adapter.setItems(items);
    }
    @Override
    protected void onGroupsLoaded(List<HistoryGroup> items) {

    }
    @Override
    protected void onItemOpened(SpeedTestResult item) {

    }

    /**
     * Will delete the selected indexes
     */
    public void deleteSelected() {
        // The selection is read before removeSelectedItems, so the dismissal callback still has
        // these items to pass to deleteItems.
        List<SpeedTestResult> selected = adapter.getSelectedItems();
        adapter.removeSelectedItems();

        // The select entry in the toolbar is disabled once no rows remain, and enabled again
        // otherwise.
        if (adapter.getCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            activity.getActionBarToolbar()
                    .getMenu()
                    .findItem(R.id.st_select)
                    .setEnabled(false);
        } else {
            emptyLayout.setVisibility(View.GONE);
            activity.getActionBarToolbar()
                    .getMenu()
                    .findItem(R.id.st_select)
                    .setEnabled(true);
        }

        // Ends any running action mode after the rows have been removed.
        if (actionMode != null) {
            actionMode.finish();
        }

        // The real deletion is deferred: the rows are already gone from the list, and the
        // dismissal cause decides whether deleteItems runs.
        showSnackbar(this.getString(R.string.vodafone_history_delete_confirmation), new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int i) {
                // Deletion is committed on swipe, timeout, manual dismissal or replacement by a
                // newer snackbar. Any other dismiss cause, such as pressing the snackbar action, skips it.
                if (i == DISMISS_EVENT_SWIPE || i == DISMISS_EVENT_TIMEOUT || i == DISMISS_EVENT_MANUAL
                        || i == DISMISS_EVENT_CONSECUTIVE) {
                    HistoryListFragment.this.deleteItems(selected);
                }
                // A refresh is requested on every dismissal, whether or not the deletion was
                // committed.
                if (HistoryListFragment.this.getCallbacks() != null) {
                    HistoryListFragment.this.getCallbacks().setRefreshing(true);
                }
            }
            @Override
            public void onShown(Snackbar snackbar) {

            }
        });
    }
    /**
     * Leaves selection mode and drops actionMode, so the next entry into selection mode creates
     * and starts a fresh one. It then restores the normal click listeners, which
     * setSelectionMode(false) does not do.
     */
    public void exitSelectionMode() {
        this.setSelectionMode(false);
        actionMode = null;
        this.enableNormalClicks();
    }

    @Override
    protected void onSelectionStateChanged(boolean inSelectionMode) {

    }
    /**
     * Does nothing while there is no view, and then leaves inSelectionMode unchanged. Turning the
     * mode on reuses a running action mode or creates and starts one, sets its title, switches the
     * clicks and shows the select-all row. Turning it off hides and unchecks that row and clears
     * the adapter's selection. In both cases the adapter receives the new mode last.
     */
    public void setSelectionMode(boolean selected) {
        View v = getView();
        if (v == null) {
            return;
        }
        inSelectionMode = selected;
        if (selected) {
            if (actionMode == null) {
                actionMode = new SelectionActionMode(this);
                activity.startSupportActionMode(actionMode);
            }
            actionMode.updateTitle(adapter.getSelectedCount());
            enableSelectionClicks();
            v.findViewById(R.id.checkBoxSelectAllLayout)
                    .setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.checkBoxSelectAllLayout)
                    .setVisibility(View.GONE);
            ((CheckBox) getView().findViewById(R.id.checkBoxSelectAll)).setChecked(false);
            adapter.clearSelection();
        }
        adapter.setSelectionMode(selected);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SpeedTestHistoryActivity; attaching to any other context throws a
        // RuntimeException.
        if (context instanceof SpeedTestHistoryActivity) {
            this.activity = (SpeedTestHistoryActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must be of type SpeedTestHistoryActivity");
        }
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests the options menu so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        adapter = new HistoryAdapter(getContext());
    }
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Existing items are cleared before inflating. The select entry is enabled only when the
        // base class reports items.
        menu.clear();
        inflater.inflate(R.menu.menu_history_list, menu);
        menu.findItem(R.id.st_select).setEnabled(super.hasItems());
    }
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history_list, container, false);
        // Binding here fills list, rootLayout, emptyLayout and selectAll, which onViewCreated and
        // the click handlers rely on.
        ButterKnife.bind(this, v);
        return v;
    }
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        // Map and select are handled here and consumed; every other item goes to the base class.
        switch (item.getItemId()) {
            case R.id.st_map:
                openMap();
                break;
            case R.id.st_select:
                setSelectionMode(true);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    public void onStart() {
        super.onStart();
        // A refresh is requested only outside selection mode. The saved mode is then reapplied,
        // which rebuilds the action mode and the select-all row.
        if (!inSelectionMode) {
            getCallbacks().setRefreshing(true);
        }
        setSelectionMode(inSelectionMode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attaches the long-lived adapter to the new list and starts in normal click mode.
        list.setAdapter(adapter);
        enableNormalClicks();
    }

    @OnClick(R.id.checkBoxSelectAll)
    void selectAll() {
        // The title and delete entry are updated only while an action mode is running; otherwise
        // only the adapter's selection changes.
        adapter.toggleSelectAll();
        if (actionMode != null) {
            actionMode.updateTitle(adapter.getSelectedCount());
            updateDeleteMenu();
        }
    }

    @OnClick(R.id.vf_history_network)
    void sortNetwork() {
        // The network header is the only sort header ignored during selection mode; the other
        // headers sort in either mode.
        if (!inSelectionMode) {
            adapter.sort(new SortOption(1));
        }
    }

    @OnClick(R.id.vf_history_date)
    void sortDate() {
        adapter.sort(new SortOption(0));
    }

    @OnClick(R.id.vf_history_download)
    void sortDownload() {
        adapter.sort(new SortOption(2));
    }

    @OnClick(R.id.vf_history_upload)
    void sortUpload() {
        adapter.sort(new SortOption(3));
    }

    @OnClick(R.id.vf_history_ping)
    void sortPing() {
        adapter.sort(new SortOption(4));
    }
}
