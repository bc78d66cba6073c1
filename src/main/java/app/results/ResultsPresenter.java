/*
 * Connects a ResultsView to a LocationService: it forwards requests to the service and passes
 * outcomes to the view only while one is attached. startTest shows loading first and clears it
 * before showing either the feedback list or the error.
 */
package app.results;

import android.location.Location;

import java.util.List;

import app.data.LocationService;

import app.results.TestResult;

public class ResultsPresenter implements ResultsCallback {

    private LocationService loader;
    private ResultsView view;

    public ResultsPresenter(LocationService loader) {
        this.loader = loader;
    }

    /**
     * Results arriving after detachView are dropped, since view is read when the callback runs.
     */
    private void notifyResults(List locations) {
        if (this.view != null) {
            this.view.showResults(locations);
        }
    }

    @Override
    public void startTest(Location location, boolean fetch) {
        if (view != null) {
            this.view.setLoading(true);
        }

        loader.requestCoverageAt(location, fetch, new LocationService.LocationCallback() {
            @Override
            public void onLocationFailed(FeedbackFetcher.FeedbackError error) {
                if (view != null) {
                    view.setLoading(false);
                    view.showError(error);
                }
            }

            @Override
            public void onLocationsReady(List locations) {
                if (view != null) {
                    view.setLoading(false);
                    view.showFeedback(locations);
                }
            }
        });
    }

    @Override
    public void deleteResults(List result) {
        loader.setLocations(result);
    }

    @Override
    public void openResult(TestResult result) {
        if (view != null) {
            view.showResult(result);
        }
    }

    @Override
    public void loadResults(boolean includeHistory) {
        // notifyResults receives the regions, so they reach the view through showResults.
        loader.fetchNearbyRegions(includeHistory, this::notifyResults);
    }

    public void attachView(ResultsView view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }
}
