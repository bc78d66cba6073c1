package app.history;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import app.results.FeedbackFetcher;
import app.results.ResultsCallback;
import app.results.ResultsView;
import app.results.TestResult;

import java.util.List;

/**
 * Base of the history screens (map and list). The hosting activity attaches the presenter to the
 * fragment as its view and hands it over with setPresenter; the presenter's answers are passed on
 * to the hooks below.
 */
public abstract class BaseHistoryFragment extends Fragment implements ResultsView {

    private ResultsCallback presenter;

    public void setPresenter(ResultsCallback presenter) {
        this.presenter = presenter;
    }

    protected ResultsCallback getPresenter() {
        return this.presenter;
    }

    /**
     * The user's own results.
     */
    protected abstract void updateItems(List entries);

    /**
     * Results of other users around a location.
     */
    protected abstract void showItems(List entries);

    /**
     * One result was chosen.
     */
    protected abstract void handleItem(TestResult entry);

    /**
     * A request is running (true) or has ended (false).
     */
    protected abstract void setSelectionMode(boolean selecting);

    @Override
    public void showResults(List locations) {
        updateItems(locations);
    }

    @Override
    public void showFeedback(List locations) {
        showItems(locations);
    }

    @Override
    public void showResult(TestResult result) {
        handleItem(result);
    }

    @Override
    public void setLoading(boolean show) {
        setSelectionMode(show);
    }

    @Override
    public abstract void showError(FeedbackFetcher.FeedbackError error);

    /**
     * Tells the hosting activity that the other history view was asked for.
     */
    protected void notifyCallback() {
        Activity activity = getActivity();
        if (activity instanceof FragmentCallback) {
            ((FragmentCallback) activity).onActionRequested();
        }
    }

    protected void invalidateOptionsMenu() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }
}
