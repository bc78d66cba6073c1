/*
 * Shows speed test history results as markers on a map, with data supplied through the history
 * controller inherited from the base fragment. onCreate reads the requested history id,
 * onViewCreated reads the current filter and requests the map, and onMapReady stores the map and
 * calls refreshMarkers, which asks the controller for own tests, foreign tests or both. Loaded
 * results return through onTestsLoaded and onForeignTestsLoaded, are filtered by network class,
 * and become markers recorded in the markers map. Own-test loads also decide where the camera
 * goes, and the a(Marker) override sends the result stored for a marker back to the controller.
 */
package com.ixvoza.speedtest.history.fragments;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appseleration.speedtest.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.ixvoza.app.AppConfig;
import com.ixvoza.gui.SpeedTestMapSettingsView;
import com.ixvoza.gui.SpeedTestMapsInfoView;
import app.results.MarkerStyler;
import com.ixvoza.speedtest.history.HistoryErrorListener;
import com.ixvoza.speedtest.history.records.HistoryRecord;
import sdk.speedtest.network.NetworkTypeMapper;
import sdk.speedtest.results.model.SpeedTestResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HistoryMapFragment extends AbstractHistoryFragment
        implements OnMapReadyCallback, GoogleMap.b, GoogleMap.a, SpeedTestMapSettingsView.MapSettingsListener {

    /**
     * Injected by ButterKnife.bind in onCreateView, so these views are usable only after the
     * fragment's view exists.
     */
    @BindView
    CoordinatorLayout coordinatorLayout;
    @BindView
    SpeedTestMapSettingsView mapSettingsView;
    @BindView
    SpeedTestMapsInfoView speedTestDetails;
    @BindView
    FrameLayout loadingOtherSTLayout;

    /**
     * Set in onViewCreated and replaced in onMapFilterChanged; refreshMarkers and both load
     * callbacks read it, so they rely on onViewCreated having run first.
     */
    private SpeedTestMapSettingsView.MapFilter mapSettings;
    /**
     * Null until a device location arrives in fetchLastLocation or setLastLocationFromTests
     * derives one from own tests; it is passed to loadForeignTests.
     */
    private Location lastLocation;
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Null until onMapReady; every map use checks it, and addMarkers drops a whole batch while it
     * is null.
     */
    private GoogleMap googleMap;
    /**
     * Maps each added marker to its result: it finds the result for a marker and, in
     * selectSpeedTest, the marker for a result id; each refresh clears it.
     */
    private Map<Marker, SpeedTestResult> markers = new HashMap<>();
    /**
     * -1 means no particular test was requested; focusOnTests treats only values above 0 as a
     * request.
     */
    private long historyId = -1;

    /**
     * Slides the layout up by its own height over 300 ms after a 300 ms delay, then sets it GONE
     * once the animation ends.
     */
    private void hideLoadingLayoutAnimated() {
        loadingOtherSTLayout.animate()
                .translationY(-loadingOtherSTLayout.getHeight())
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        loadingOtherSTLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .setStartDelay(300)
                .start();
    }

    private void showLoadingLayoutAnimated() {
        loadingOtherSTLayout.setVisibility(View.VISIBLE);
        // Places the layout one height above its current position, so animating translationY back
        // to 0 slides it down into view.
        loadingOtherSTLayout.setY(loadingOtherSTLayout.getY() - loadingOtherSTLayout.getHeight());
        loadingOtherSTLayout.animate()
                .translationY(0)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(null)
                .setStartDelay(0)
                .start();
    }

    private void hideSpeedTestDetails() {
        speedTestDetails.hide();
    }

    private void hideMapSettings() {
        mapSettingsView.hide();
    }

    private void hideLoadingLayout() {
        hideLoadingLayoutAnimated();
    }

    private void showLoadingLayout() {
        showLoadingLayoutAnimated();
    }

    @SuppressLint("MissingPermission")
    private void fetchLastLocation() {
        // A non-null location moves the camera there and becomes lastLocation; a null location
        // leaves both unchanged.
        fusedLocationClient.f().a(getActivity(), (Location location) -> {
            if (location != null) {
                animateCameraToLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                lastLocation = location;
            }
        });
    }

    /**
     * The map arrives asynchronously through onMapReady, which does the first marker load.
     */
    private void initMap() {
        ((SupportMapFragment) getChildFragmentManager().a(R.id.map)).getMapAsync(this);
    }

    private void refreshMarkers() {
        if (googleMap != null) {
            googleMap.a();
        }

        // Entries are cleared before reloading so stale markers cannot resolve to old results; ALL
        // requests own tests first, then foreign tests.
        markers.clear();
        switch (mapSettings.getTestSource()) {
            case ALL:
                showMyTests();
                showForeignTests();
                break;
            case FOREIGN_TESTS:
                showForeignTests();
                break;
            case MY_TESTS:
                showMyTests();
                break;
        }
    }

    private void showForeignTests() {
        getHistoryController().loadForeignTests(lastLocation, false);
    }

    private void showMyTests() {
        getHistoryController().loadMyTests(true);
    }

    /**
     * The id is stored under "st.history.id", the key onCreate reads back.
     */
    public static AbstractHistoryFragment newInstance(long historyId) {
        HistoryMapFragment fragment = new HistoryMapFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("st.history.id", historyId);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void showSnackbar(String msg) {
        final Snackbar snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG);
        snackbar.j();
    }

    /**
     * Sorts a copy so the caller's list keeps its order, newest id first, and returns the first
     * valid entry. For ids 3, 7 and 5 with 7 invalid, the result is 5; an empty list or one with
     * no valid entry gives null.
     */
    private SpeedTestResult findLatestValidTest(List<SpeedTestResult> speedTestResults) {
        List<SpeedTestResult> list = new ArrayList<>(speedTestResults);
        Collections.sort(list, (o1, o2) -> Long.compare(o2.getId(), o1.getId()));

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isValid()) {
                return list.get(i);
            }
        }

        return null;
    }

    @Override
    protected void selectSpeedTest(SpeedTestResult speedtest) {
        speedTestDetails.setSpeedtest(speedtest);
        speedTestDetails.show();

        // Every marker whose result has the same id moves the camera, and the camera keeps at
        // least zoom 15.
        for (Map.Entry<Marker, SpeedTestResult> entry : markers.entrySet()) {
            if (entry.getValue().getId() == speedtest.getId()) {
                moveCameraToLocation(entry.getKey().a());
            }
        }
    }

    /**
     * Camera target in order of preference: the test matching historyId, which is also selected;
     * otherwise the newest valid test; otherwise the device location. A historyId with no match
     * falls through to the device location. The list here is unfiltered, so the target may have no
     * marker.
     */
    private void focusOnTests(List<SpeedTestResult> speedTests) {
        if (historyId > 0) {
            for (SpeedTestResult speedTest : speedTests) {
                if (speedTest.getId() == historyId) {
                    selectSpeedTest(speedTest);
                    animateCameraToLocation(new LatLng(speedTest.getLatitude(), speedTest.getLongitude()));
                    return;
                }
            }
        } else if (speedTests.size() > 0) {
            SpeedTestResult validTest = findLatestValidTest(speedTests);
            if (validTest != null) {
                animateCameraToLocation(new LatLng(validTest.getLatitude(), validTest.getLongitude()));
                return;
            }
        }
        fetchLastLocation();
    }

    private void setLastLocationFromTests(List<SpeedTestResult> speedTests) {
        SpeedTestResult validTest = findLatestValidTest(speedTests);
        // Only fills lastLocation when it is still empty, so a device location or an earlier batch
        // is never overwritten.
        if (lastLocation == null && validTest != null) {
            lastLocation = new Location("");
            lastLocation.setLatitude(validTest.getLatitude());
            lastLocation.setLongitude(validTest.getLongitude());
        }
    }

    @Override
    protected void onForeignTestsLoaded(List<HistoryRecord> foreignRecords) {
        addMarkers(filterTests(foreignRecords, mapSettings), true);
    }

    @Override
    protected void onTestsLoaded(List<SpeedTestResult> speedTests) {
        // Markers use the filtered list, while focusing uses the full list.
        addMarkers(filterTests(speedTests, mapSettings), false);
        focusOnTests(speedTests);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            historyId = getArguments().getLong("st.history.id");
        }

        fusedLocationClient = LocationServices.a(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first avoids duplicate items left by another fragment's menu; the settings
        // item's visibility comes from AppConfig.
        menu.clear();
        inflater.inflate(R.menu.menu_history_map, menu);
        menu.findItem(R.id.st_settings).setVisible(AppConfig.getInstance().isMapSettingsEnabled());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_map, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.st_list:
                super.showList();
                break;

            case R.id.st_settings:
                mapSettingsView.show();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        // Only the two handled items reach here: both hide the details panel and notify the base
        // class, while other items go to super.
        hideSpeedTestDetails();
        super.onMenuItemHandled();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is attached only between onResume and onPause, so filter changes made while
        // paused are not delivered.
        mapSettingsView.removeListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapSettingsView.setListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The filter must be read before initMap, because onMapReady's refreshMarkers switches on
        // it.
        mapSettings = mapSettingsView.getMapSettings();
        initMap();
    }


    private void animateCameraToLocation(LatLng latLng) {
        if (googleMap != null) {
            // Uses a fixed zoom of 15, unlike moveCameraToLocation, which keeps any larger value
            // read from the map.
            googleMap.b(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A null map is ignored, leaving googleMap null and no markers loaded.
        if (googleMap == null) {
            return;
        }

        this.googleMap = googleMap;
        // Both casts pick the overload for each listener interface this fragment implements.
        this.googleMap.a((GoogleMap.b) this);
        this.googleMap.a((GoogleMap.a) this);
        this.googleMap.a(true);

        refreshMarkers();
    }

    private void showErrorMessage(String message) {
        hideSpeedTestDetails();
        showSnackbar(message);
    }

    private void moveCameraToLocation(LatLng latLng) {
        if (googleMap != null) {
            // The zoom never drops below 15; a larger value read from the map is kept.
            float zoom = Math.max(15f, googleMap.b().f);
            googleMap.a(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    @Override
    protected void onLoadingStateChanged(boolean isLoading) {
        if (isLoading) {
            showLoadingLayout();
        } else {
            hideLoadingLayout();
        }
    }

    private List<SpeedTestResult> filterTests(List<? extends SpeedTestResult> speedTests, SpeedTestMapSettingsView.MapFilter filter) {
        List<SpeedTestResult> filteredList = new ArrayList<>(speedTests.size());
        for (SpeedTestResult speedTest : speedTests) {
            // Connection type 1 always counts as the Wi-Fi class; otherwise the class comes from
            // the network type. A test stays only if its class is in the filter's set, so an empty
            // set yields an empty list, and order is preserved.
            NetworkTypeMapper.ConnectionType networkClass = speedTest.getConnectionType() == 1 ?
                    NetworkTypeMapper.ConnectionType.CLASS_WIFI
                    : NetworkTypeMapper.fromNetworkType(speedTest.getNetworkType());

            if (filter.getNetworkClasses().contains(networkClass)) {
                filteredList.add(speedTest);
            }
        }

        return filteredList;
    }

    private void addMarkers(List<SpeedTestResult> speedTests, boolean isForeign) {
        if (googleMap == null) {
            return;
        }
        Random random = new Random();

        for (SpeedTestResult speedTest : speedTests) {
            // Invalid results never get a marker.
            if (!speedTest.isValid()) {
                continue;
            }

            // Own tests are shifted by 0 to 300 millionths of a degree on each axis, while foreign
            // tests stay exact. For example, a draw of 150 adds 0.00015 degrees.
            LatLng coordinates = isForeign
                    ? new LatLng(speedTest.getLatitude(), speedTest.getLongitude())
                    : new LatLng(speedTest.getLatitude() + randomOffset(random, 0, 300), speedTest.getLongitude() + randomOffset(random, 0, 300));

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(coordinates);

            if (isForeign) {
                MarkerStyler.applyEntryStyle(markerOptions, speedTest);
            } else {
                MarkerStyler.applyResultStyle(markerOptions, speedTest);
            }
            Marker marker = googleMap.addMarker(markerOptions);
            markers.put(marker, speedTest);
        }

        // Only own-test batches may seed lastLocation, and they use the filtered list.
        if (!isForeign) {
            setLastLocationFromTests(speedTests);
        }
    }

    // Random offset between min and max millionths of a degree.
    public static double randomOffset(Random rand, int min, int max) {
        // nextInt(max - min + 1) yields min to max inclusive: for 0 and 300 it draws from 301
        // values, and 120 becomes 0.000120. A max below min makes nextInt throw
        // IllegalArgumentException.
        return (rand.nextInt((max - min) + 1) + min) * .000001d;
    }

    @Override
    public void onMapFilterChanged(SpeedTestMapSettingsView.MapFilter mapSettings) {
        // Any filter change reloads every marker under the new filter.
        this.mapSettings = mapSettings;
        refreshMarkers();
    }

    @Override
    public void onErrorReceived(HistoryErrorListener.HistoryErrorType errorType) {
        // Connection and extraction failures share one message, and any other error type is
        // ignored.
        switch (errorType) {
            case LOCATION_INVALID:
                showErrorMessage(getString(R.string.vodafone_st_map_location_error));
                break;

            case CONNECTION_FAILED:
            case EXTRACTION_FAILED:
                showErrorMessage(getString(R.string.vodafone_st_map_error));
                break;
        }
    }

    @Override
    public void a(LatLng latLng) {
        // Hides both overlays, leaving markers and camera as they are.
        hideSpeedTestDetails();
        hideMapSettings();
    }

    @Override
    public boolean a(Marker marker) {
        hideMapSettings();
        // A marker missing from the map passes null to the controller; this method always returns
        // true.
        getHistoryController().onSpeedTestSelected(markers.get(marker));
        return true;
    }
}
