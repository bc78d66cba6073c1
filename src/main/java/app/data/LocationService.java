/*
 * Declares callback-based access to speed-test results, nearby and top regions, and coverage at a
 * location. Results arrive through RegionsCallback or LocationCallback rather than as return
 * values, except for the timestamp lookup.
 */
package app.data;

import android.location.Location;

import app.results.FeedbackFetcher;

import app.results.TestResult;

import java.util.List;

public interface LocationService {
    /**
     * Returns the stored result for the given timestamp.
     */
    TestResult findResultByTimestamp(long timestamp);

    void fetchTests(boolean refresh, RegionsCallback regionsCallback);

    void fetchNearbyRegions(boolean refresh, RegionsCallback regionsCallback);

    /**
     * Answers through either onLocationsReady or onLocationFailed on the given callback.
     */
    void requestCoverageAt(Location location, boolean forceRefresh, LocationCallback locationCallback);

    void setLocations(List list);

    interface LocationCallback {

        void onLocationFailed(FeedbackFetcher.FeedbackError feedbackError);

        void onLocationsReady(List list);
    }

    interface RegionsCallback {

        void onRegionsReady(List list);
    }
}
