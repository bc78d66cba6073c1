package app.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.res.ViewIds;
import app.results.ActionModeCallback;
import app.results.FeedbackFetcher;
import app.results.ResultsAdapter;
import app.results.TestResult;
import app.ui.binding.ListScreenBinding;

import com.appseleration.speedtest.R;
import com.ixvoza.speedtest.SpeedTestResultActivity;

import java.util.List;

/**
 * List of the user's own speed-test results. A tap opens the result; in action mode taps select
 * rows, and the action bar offers deleting them after a confirmation.
 */
public final class HistoryFragment extends BaseHistoryFragment {

    private ListScreenBinding binding;
    private ResultsAdapter adapter;
    private ActionModeCallback actionModeCallback;
    private boolean inActionMode;

    public static BaseHistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.adapter = new ResultsAdapter(requireContext());
        this.actionModeCallback = new ActionModeCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = ListScreenBinding.inflate(inflater, container, false);
        return this.binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.binding.listView.setAdapter(this.adapter);
        this.binding.listView.setOnItemClickListener(this::onItemClick);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The stored results are read again every time the list becomes visible.
        if (getPresenter() != null) {
            getPresenter().loadResults(true);
        }
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TestResult item = this.adapter.getItem(position);
        if (this.inActionMode) {
            this.adapter.setSelected(position, !this.adapter.getSelectedItems().contains(item));
            this.adapter.notifyDataSetChanged();
            int count = this.adapter.getSelectedCount();
            this.actionModeCallback.updateTitle(count);
            this.actionModeCallback.getMenu().findItem(ViewIds.menuActionDelete).setEnabled(count > 0);
        } else if (getPresenter() != null) {
            getPresenter().openResult(item);
        }
    }

    public void setInActionMode(boolean inActionMode) {
        this.inActionMode = inActionMode;
        this.adapter.setSelectionMode(inActionMode);
    }

    public void resetActionMode() {
        this.adapter.clearSelection();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Asks before deleting the selected results; on confirmation they leave the list and the store,
     * and the action mode ends.
     */
    public void showDeleteConfirmation() {
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.menu_delete)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    List selected = this.adapter.getSelectedItems();
                    if (getPresenter() != null) {
                        getPresenter().deleteResults(selected);
                    }
                    this.adapter.deleteSelected();
                    showEmptyMessage(this.adapter.getCount() == 0);
                    this.actionModeCallback.finishActionMode();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showEmptyMessage(boolean empty) {
        if (this.binding != null) {
            this.binding.messageText.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void updateItems(List entries) {
        this.adapter.setItems(entries);
        showEmptyMessage(entries.isEmpty());
        invalidateOptionsMenu();
    }

    /**
     * Results of other users are shown on the map only.
     */
    @Override
    protected void showItems(List entries) {
    }

    @Override
    protected void handleItem(TestResult entry) {
        startActivity(SpeedTestResultActivity.createResultIntent(requireContext(), entry.getTimestamp()));
    }

    @Override
    protected void setSelectionMode(boolean selecting) {
    }

    /**
     * The list makes no location requests, so there is nothing to report.
     */
    @Override
    public void showError(FeedbackFetcher.FeedbackError error) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only this screen's entries are shown.
        menu.clear();
        inflater.inflate(R.menu.menu_history_list, menu);
        menu.findItem(R.id.st_select).setEnabled(this.adapter.getCount() > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.st_map) {
            notifyCallback();
            return true;
        }
        if (itemId == R.id.st_select) {
            ((AppCompatActivity) requireActivity()).startSupportActionMode(this.actionModeCallback);
            setInActionMode(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
