package app.results;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import app.history.HistoryFragment;
import app.res.MenuRes;
import app.res.StringResources;
import app.res.ViewIds;

/**
 * Links the contextual action bar to the HistoryFragment, which is told when the mode ends and
 * shows delete confirmation.
 */
public class ActionModeCallback implements ActionMode.Callback {

    private ActionMode actionMode;
    private HistoryFragment presenter;

    public ActionModeCallback(HistoryFragment presenter) {
        this.presenter = presenter;
    }

    // keeps the mode and shows the title for an empty selection
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        this.actionMode = mode;
        updateTitle(0);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Mark the fragment as out of action mode before resetting it.
        this.presenter.setInActionMode(false);
        this.presenter.resetActionMode();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == ViewIds.menuActionDelete) {
            presenter.showDeleteConfirmation();
            return true;
        }
        // Returning false leaves every item other than delete unhandled here.
        return false;
    }

    // inflates the menu with the delete action disabled until something is selected
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(MenuRes.menuResultsOverlay, menu);
        menu.findItem(ViewIds.menuActionDelete).setEnabled(false);
        return true;
    }

    public void finishActionMode() {
        if (this.actionMode != null) {
            // Does nothing until onPrepareActionMode has stored a mode.
            actionMode.finish();
        }
    }

    public Menu getMenu() {
        // A mode must already have been stored by onPrepareActionMode, or actionMode is still null here.
        return this.actionMode.getMenu();
    }

    public void updateTitle(int size) {
        if (actionMode != null) {
            // Zero shows the empty-selection title; any other count is shown as its number, so 3
            // becomes "3".
            if (size == 0) {
                actionMode.setTitle(StringResources.actionTitleEmpty);
            } else {
                actionMode.setTitle(Integer.toString(size));
            }
        }
    }
}
