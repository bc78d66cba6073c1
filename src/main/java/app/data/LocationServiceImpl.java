/*
 * Keeps coverage results for the user's area in memory, in a ForeignTestCache and in preferences
 * keyed by rounded coordinates, and serves the app's own speed tests from RoMonitor's
 * configuration. requestCoverageAt answers from memory when the location is near the cached key.
 * Otherwise it queues the callback and starts a FeedbackFetcher, whose onFeedback or onFailure
 * later notifies the queue. The disk cache is loaded at construction and reports back through
 * onLoaded.
 */
package app.data;

import android.location.Location;

import app.core.AppDependencies;
import app.results.FeedbackFetcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.results.TestResult;

import preferences.AppPreferences;

import com.tm.monitoring.RoMonitor;

public class LocationServiceImpl implements LocationService, ForeignTestCache.LoadCallback, FeedbackFetcher.FeedbackListener {

    /**
     * Half-width in degrees of the box around the cached coordinates within which cached results
     * are reused.
     */
    private static final double LAT_LON_PRECISION_DEG = 0.02;
    private static final long TEST_RESULT_TIME_LIMIT_MS = 604800000L;
    private ForeignTestCache locationCache = new ForeignTestCache(AppDependencies.appContext);
    private List<TestResult> cachedRegions = Collections.emptyList();
    private List<TestResult> nearbyRegions = Collections.emptyList();
    private List<TestResult> topRegions = Collections.emptyList();
    /**
     * Synchronized list; the loops below also lock it, because iterating a
     * Collections.synchronizedList needs manual locking.
     */
    private final List<LocationService.LocationCallback> pendingCallbacks = Collections.synchronizedList(new ArrayList());

    LocationServiceImpl() {
        loadNearbyRegions();
        initCache();
        loadTopRegions();
    }

    private void expireCacheIfOld() {
        // Expires once the stored save time plus seven days lies before now. The cleared key and
        // the time -1 make initCache skip loading on the next construction.
        if (AppPreferences.getLocationCacheTime() + TEST_RESULT_TIME_LIMIT_MS < System.currentTimeMillis()) {
            this.locationCache.clearCache();
            AppPreferences.setLocationCacheKey("");
            AppPreferences.setLocationCacheTime(-1L);
        }
    }

    private void notifyPendingCallbacks() {
        synchronized (this.pendingCallbacks) {
            for (LocationService.LocationCallback callback : this.pendingCallbacks) {
                callback.onLocationsReady(this.cachedRegions);
            }
            // Cleared after delivery so each queued callback gets exactly one onLocationsReady.
            this.pendingCallbacks.clear();
        }
    }

    private boolean isNearCachedLocation(Location location) {
        // The key has the form "lat#lon" written by cacheLocation, and any key that does not split
        // into two parts counts as far away. Example: key "52.52#13.40" with location 52.535,
        // 13.43 puts the latitude inside (52.50, 52.54) but the longitude outside (13.38, 13.42),
        // so the result is false.
        String[] parts = AppPreferences.getLocationCacheKey().split("#");
        if (parts.length != 2) {
            return false;
        }
        double lat = Double.valueOf(parts[0]).doubleValue();
        double lon = Double.valueOf(parts[1]).doubleValue();
        boolean insideLat = lat - LAT_LON_PRECISION_DEG < location.getLatitude() && lat + LAT_LON_PRECISION_DEG > location.getLatitude();
        boolean insideLon = lon - LAT_LON_PRECISION_DEG < location.getLongitude() && lon + LAT_LON_PRECISION_DEG > location.getLongitude();
        if (insideLat && insideLon) {
            return true;
        }
        return false;
    }

    private void loadTopRegions() {
        this.topRegions = RoMonitor.getConfiguration().loadAutomaticSpeedtests();

    }

    private void loadNearbyRegions() {
        this.nearbyRegions = RoMonitor.getConfiguration().loadUserInitiatedSpeedtests();
    }

    private void initCache() {
        // A negative save time, as set by expireCacheIfOld, skips loading, so cachedRegions stays
        // empty until a fetch succeeds.
        if (AppPreferences.getLocationCacheTime() < 0) {
            return;
        }
        expireCacheIfOld();
        this.locationCache.loadEntries(this);
    }

    private void cacheLocation(Location location, List list) {
        this.locationCache.saveAsync(list);
        AppPreferences.setLocationCacheTime(System.currentTimeMillis());
        // The English locale keeps a decimal point so Double.valueOf can parse the key back; two
        // decimals round 52.5187 to 52.52.
        AppPreferences.setLocationCacheKey(String.format(Locale.ENGLISH, "%.2f#%.2f", Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude())));
    }

    private void updateCachedRegions(List list) {
        this.cachedRegions = list;
        notifyPendingCallbacks();
    }

    @Override
    public void onFailure(FeedbackFetcher.FeedbackError feedbackError) {
        synchronized (this.pendingCallbacks) {
            for (LocationCallback callback : this.pendingCallbacks) {
                callback.onLocationFailed(feedbackError);
            }
        }
    }

    @Override
    public void setLocations(List list) {
        // Deletes the given results from RoMonitor's stored speed tests. nearbyRegions and
        // topRegions keep their old contents until a refresh reloads them.
        RoMonitor.getConfiguration().deleteSpeedtests(list);
    }

    @Override
    public void fetchNearbyRegions(boolean refresh, RegionsCallback callback) {
        if (refresh) {
            loadNearbyRegions();
        }
        callback.onRegionsReady(this.nearbyRegions);
    }

    @Override
    public void onFeedback(Location location, List list) {
        // Waiters are notified from memory first; then the list is saved asynchronously and the
        // time and key are stamped for this location.
        updateCachedRegions(list);
        cacheLocation(location, list);
    }

    @Override
    public TestResult findResultByTimestamp(long timestamp) {
        // Own results of both kinds are searched; null when none carries this timestamp.
        List<TestResult> results = new ArrayList<>(RoMonitor.getConfiguration().loadUserInitiatedSpeedtests());
        // User-initiated results come first, so on equal timestamps the user-initiated one is
        // returned.
        results.addAll(RoMonitor.getConfiguration().loadAutomaticSpeedtests());
        for (TestResult result : results) {
            if (result.getTimestamp() == timestamp) {
                return result;
            }
        }
        return null;
    }

    @Override
    public void requestCoverageAt(Location location, boolean forceRefresh, LocationCallback callback) {
        if (location == null) {
            callback.onLocationFailed(FeedbackFetcher.FeedbackError.LOCATION_INVALID);
        } else if (!isNearCachedLocation(location) || this.cachedRegions.isEmpty() || forceRefresh) {
            this.pendingCallbacks.add(callback);
            new FeedbackFetcher().fetchFeedback(location, this);
        } else {
            callback.onLocationsReady(this.cachedRegions);
        }
    }

    @Override
    public void fetchTests(boolean refresh, RegionsCallback regionsCallback) {
        if (refresh) {
            loadTopRegions();
        }
        regionsCallback.onRegionsReady(this.topRegions);
    }

    @Override
    public void onLoaded(List list) {
        updateCachedRegions(list);
    }
}
