/*
 * Shows speed-test results as markers on a Google map, with a slide-in panel, an info view for one
 * result and a settings view that picks which results load. Views are inflated in onCreateView.
 * onViewCreated reads the initial map settings and then requests the map asynchronously.
 * onMapReady stores the map, registers this fragment for marker and map clicks, and calls
 * applyMapSettings, which clears the map and asks the presenter to load results. Results come back
 * through showItems and updateItems, which filter them by network class and add markers.
 * markerEntries links each marker to its result, so marker clicks and handleItem can find the
 * result or the marker.
 */
package app.history;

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
import androidx.core.os.BundleKt;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.ixvoza.app.BaseApp;
import com.ixvoza.app.common.util.FragmentLifecycleScopeKt;
import com.ixvoza.gui.SpeedTestMapSettingsView;

import app.ui.binding.SpeedTestMapBinding;

import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import app.results.TestResult;
import network.NetworkTypes;
import app.results.FeedbackFetcher;
import app.results.MarkerStyler;
import com.appseleration.speedtest.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Registers as the marker and map click listener in onMapReady, and as the settings listener only
 * while resumed.
 */
public final class HistoryMapFragment extends BaseHistoryFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, SpeedTestMapSettingsView.SettingsListener {
      // Property reference handed to the binding delegate.
      static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(HistoryMapFragment.class, "binding",
              "getBinding()Lcom/appseleration/speedtest/databinding/FragmentHistoryMapBinding;", 0))};
      public static final Companion Companion = new Companion();
      /**
       * The binding is read and written through this delegate via getBinding and setBinding, never
       * held directly.
       */
      private final ReadWriteProperty bindingProperty = FragmentLifecycleScopeKt.lifecycleScope(this);
      /**
       * Stays -1 when no arguments are given; selectHistoryEntry treats only values above 0 as a
       * result to select.
       */
      private long historyId = -1L;
      private GoogleMap googleMap;
      /**
       * Null if there was no activity in onCreate; centerOnCurrentLocation then does nothing.
       */
      private FusedLocationProviderClient locationSource;
      /**
       * Filled by centerOnCurrentLocation or updateLastLocation and sent with the nearby-results
       * request; it may still be null when that request runs.
       */
      private Location lastLocation;
      /**
       * Set in onViewCreated and onSettingsChanged; every reader throws if it is read before it is
       * set.
       */
      private SpeedTestMapSettingsView.MapSettings mapSettings;
      /**
       * Maps each added Marker to its TestResult. applyMapSettings clears it together with the
       * map, so no key outlives its marker.
       */
      private final Map markerEntries = new HashMap();

      public static final BaseHistoryFragment newInstance(long historyId) {
         return Companion.newInstance(historyId);
      }

      /**
       * Asks the fused provider for the last known location; the answer arrives later. A null
       * location is ignored and leaves both the camera and lastLocation unchanged.
       */
      private final void centerOnCurrentLocation() {
         FragmentActivity activity = this.getActivity();
         if (activity != null) {
            FusedLocationProviderClient client = this.locationSource;
            if (client != null) {
               Task<Location> task = client.getLastLocation();
               if (task != null) {
                  task.addOnSuccessListener(activity, location -> {
                     if (location != null) {
                        this.animateCameraTo(new LatLng(location.getLatitude(), location.getLongitude()));
                        this.lastLocation = location;
                     }
                  });
               }
            }
         }

      }

      /**
       * Animates to a fixed zoom of 15, whatever the current zoom is.
       */
      private final void animateCameraTo(LatLng position) {
         GoogleMap map = this.googleMap;
         if (map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15.0F));
         }

      }

      /**
       * Jumps without animation and never zooms out. At zoom 18 the camera stays at 18; at zoom 12
       * it moves in to 15.
       */
      private final void moveCameraTo(LatLng position) {
         GoogleMap map = this.googleMap;
         if (map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, kotlin.ranges.RangesKt.coerceAtLeast(15.0F, map.getCameraPosition().zoom)));
         }

      }

      /**
       * setY moves the panel up by its own height, so translationY goes to minus its height. The
       * animation then slides it down to 0 over 300 ms. The null listener replaces any
       * PanelHideListener left from hidePanel.
       */
      private final void showPanel() {
         View panel = this.getBinding().mapFrame;
         panel.setVisibility(View.VISIBLE);
         panel.setY(panel.getY() - (float)panel.getHeight());
         panel.animate().translationY(0.0F).setDuration(300L).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(null).setStartDelay(0L).start();
      }

      /**
       * Slides the panel up by its height after a 300 ms delay. PanelHideListener then sets the
       * panel to GONE unless the slide is cancelled.
       */
      private final void hidePanel() {
         FrameLayout panel = this.getBinding().mapFrame;
         panel.animate().translationY(-((float)panel.getHeight())).setDuration(300L).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new PanelHideListener(panel)).setStartDelay(300L).start();
      }

      private final void clearSelection() {
         this.getBinding().infoView.hide();
      }

      /**
       * getMapAsync calls onMapReady later. If the child map fragment is missing, googleMap stays
       * null and addMarkers adds nothing.
       */
      private final void attachMap() {
         SupportMapFragment mapFragment = (SupportMapFragment)this.getChildFragmentManager().findFragmentById(R.id.map_fragment);
         if (mapFragment != null) {
            mapFragment.getMapAsync(this);
         }

      }

      /**
       * With exact false, each position gets a random positive offset of 0 to 300 millionths of a
       * degree in both latitude and longitude. This moves markers only north and east, by about 33
       * m or less in latitude. Results without a location are skipped.
       */
      private final void addMarkers(List entries, boolean exact) {
         if (this.googleMap == null) {
            return;
         }

         Random random = new Random();
         for (TestResult entry : (List<TestResult>) entries) {
            if (!entry.hasLocation()) {
               continue;
            }

            // Example: latitude 52.0 with an offset of 150 becomes 52.00015.
            LatLng position = exact ? new LatLng(entry.getLatitude(), entry.getLongitude())
                    : new LatLng(entry.getLatitude() + Companion.randomOffset(random, 0, 300), entry.getLongitude() + Companion.randomOffset(random, 0, 300));
            MarkerOptions options = new MarkerOptions().position(position);
            Intrinsics.checkNotNullExpressionValue(options, "position(...)");
            // Exact and offset markers use different MarkerStyler styles.
            if (exact) {
               MarkerStyler.applyEntryStyle(options, entry);
            } else {
               MarkerStyler.applyResultStyle(options, entry);
            }

            GoogleMap map = this.googleMap;
            if (map != null) {
               Marker marker = map.addMarker(options);
               if (marker != null) {
                  // The marker is recorded only if the map actually returned one.
                  this.markerEntries.put(marker, entry);
               }
            }
         }

         // Only the offset path can seed lastLocation from these results.
         if (!exact) {
            this.updateLastLocation(entries);
         }

      }

      /**
       * With a historyId, the matching result is shown in the info view. The camera animates to it
       * only if it has a location; otherwise, or if no result matches, the code falls through to
       * centring on the device. With no historyId, it animates to the located result with the
       * highest id, if there is one.
       */
      private final void selectHistoryEntry(List entries) {
         if (this.historyId > 0L) {
            for (TestResult entry : (List<TestResult>) entries) {
               if (entry.getId() == this.historyId) {
                  this.handleItem(entry);
                  if (entry.hasLocation()) {
                     this.animateCameraTo(new LatLng(entry.getLatitude(), entry.getLongitude()));
                     return;
                  }
                  break;
               }
            }
         } else if (!entries.isEmpty()) {
            TestResult latest = this.findLatestEntry(entries);
            if (latest != null) {
               this.animateCameraTo(new LatLng(latest.getLatitude(), latest.getLongitude()));
               return;
            }
         }

         this.centerOnCurrentLocation();
      }

      /**
       * Returns the located result with the highest id, keeping the first one on a tie, or null if
       * no result has a location. Example: located ids 3, 7 and 5 give 7.
       */
      private final TestResult findLatestEntry(List entries) {
         ArrayList located = new ArrayList();
         for (Object item : (Iterable) entries) {
            if (((TestResult)item).hasLocation()) {
               located.add(item);
            }
         }

         Iterator iterator = located.iterator();
         Object latest = null;
         if (iterator.hasNext()) {
            latest = iterator.next();
            if (iterator.hasNext()) {
               long latestId = ((TestResult)latest).getId();

               do {
                  Object candidate = iterator.next();
                  long candidateId = ((TestResult)candidate).getId();
                  if (latestId < candidateId) {
                     latest = candidate;
                     latestId = candidateId;
                  }
               } while(iterator.hasNext());
            }
         }

         return (TestResult)latest;
      }

      /**
       * Does a full reload: removes every marker, then requests results for the chosen scope. ALL
       * sends both requests, and each answer adds its own markers.
       */
      private final void applyMapSettings() {
         GoogleMap map = this.googleMap;
         if (map != null) {
            map.clear();
         }

         this.markerEntries.clear();
         SpeedTestMapSettingsView.MapSettings settings = this.mapSettings;
         if (settings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapSettings");
            settings = null;
         }

         SpeedTestMapSettingsView.TestScope testScope = settings.getTestScope();
         if (testScope != null) {
            switch (testScope) {
               case ALL:
                  this.loadMyTests();
                  this.loadNearbyTests();
                  break;
               case MY_TESTS:
                  this.loadMyTests();
                  break;
               case FOREIGN_TESTS:
                  this.loadNearbyTests();
                  break;
               default:
                  break;
            }
         }

      }

      /**
       * lastLocation may be null here if no location has been found yet.
       */
      private final void loadNearbyTests() {
         this.getPresenter().startTest(this.lastLocation, false);
      }

      private final void loadMyTests() {
         this.getPresenter().loadResults(true);
      }

      /**
       * Fills lastLocation only when it is still empty, using the coordinates of the highest-id
       * located result. A location that is already known is never overwritten.
       */
      private final void updateLastLocation(List entries) {
         TestResult latest = this.findLatestEntry(entries);
         if (this.lastLocation == null && latest != null) {
            Location location = new Location("");
            location.setLatitude(latest.getLatitude());
            location.setLongitude(latest.getLongitude());
            this.lastLocation = location;
         }

      }

      private final SpeedTestMapBinding getBinding() {
         return (SpeedTestMapBinding)this.bindingProperty.getValue(this, $$delegatedProperties[0]);
      }

      private final void setBinding(SpeedTestMapBinding binding) {
         this.bindingProperty.setValue(this, $$delegatedProperties[0], binding);
      }

      /**
       * Hides the settings view.
       */
      private final void clearClusters() {
         this.getBinding().settingsView.hide();
      }

      /**
       * Any settings change clears the map and reloads from the presenter.
       */
      @Override
      public void onSettingsChanged(SpeedTestMapSettingsView.MapSettings settings) {
         Intrinsics.checkNotNullParameter(settings, "settings");
         this.mapSettings = settings;
         this.applyMapSettings();
      }

      /**
       * Adds exact markers for the results that pass the network filter, without moving the
       * camera.
       */
      @Override
      protected void updateItems(List entries) {
         Intrinsics.checkNotNullParameter(entries, "entries");
         SpeedTestMapSettingsView.MapSettings settings = this.mapSettings;
         if (settings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapSettings");
            settings = null;
         }

         this.addMarkers(this.filterByNetwork(entries, settings), true);
      }

      /**
       * Shows the result in the info view and moves the camera to each marker whose result has the
       * same id. If a result was added more than once, the camera ends on the last marker
       * iterated.
       */
      @Override
      protected void handleItem(TestResult entry) {
         Intrinsics.checkNotNullParameter(entry, "entry");
         this.getBinding().infoView.setSpeedtest(entry);
         this.getBinding().infoView.show();
         for (Map.Entry markerEntry : (Set<Map.Entry>) this.markerEntries.entrySet()) {
            Marker marker = (Marker)markerEntry.getKey();
            if (((TestResult)markerEntry.getValue()).getId() == entry.getId()) {
               LatLng position = marker.getPosition();
               Intrinsics.checkNotNullExpressionValue(position, "getPosition(...)");
               this.moveCameraTo(position);
            }
         }

      }

      /**
       * Markers get the network filter, but selectHistoryEntry receives the unfiltered list. The
       * camera can therefore target a result that has no marker.
       */
      @Override
      protected void showItems(List entries) {
         Intrinsics.checkNotNullParameter(entries, "entries");
         SpeedTestMapSettingsView.MapSettings settings = this.mapSettings;
         if (settings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapSettings");
            settings = null;
         }

         this.addMarkers(this.filterByNetwork(entries, settings), false);
         this.selectHistoryEntry(entries);
      }

      /**
       * true slides the panel in; false slides it out.
       */
      @Override
      protected void setSelectionMode(boolean selecting) {
         if (selecting) {
            this.showPanel();
         } else {
            this.hidePanel();
         }

      }

      /**
       * Extraction and connection failures share one message. Any other error shows nothing.
       */
      @Override
      public void showError(FeedbackFetcher.FeedbackError error) {
         Intrinsics.checkNotNullParameter(error, "error");
         switch (error) {
            case EXTRACTION_FAILED:
            case CONNECTION_FAILED: {
               String message = this.getString(R.string.map_error_load_failed);
               Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
               this.showErrorMessage(message);
               break;
            }
            case LOCATION_INVALID: {
               String message = this.getString(R.string.map_error_location_invalid);
               Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
               this.showErrorMessage(message);
               break;
            }
            default:
               break;
         }

      }

      /**
       * Keeps a result only if its network class is in the settings. An empty class set leaves no
       * results.
       */
      private final List filterByNetwork(List entries, SpeedTestMapSettingsView.MapSettings settings) {
         ArrayList filtered = new ArrayList();
         for (Object item : (Iterable) entries) {
            TestResult entry = (TestResult)item;
            if (settings.getNetworkClasses().contains(this.networkClassOf(entry))) {
               filtered.add(item);
            }
         }

         return filtered;
      }

      private final void showErrorMessage(String message) {
         this.clearSelection();
         this.showSnackbar(message);
      }

      /**
       * A duration of 0 is Snackbar.LENGTH_LONG.
       */
      private final void showSnackbar(String message) {
         Snackbar.make(this.getBinding().contentLayout, message, 0).show();
      }

      /**
       * Connection type 1 is always treated as Wi-Fi. Any other type is classed from the raw
       * network type.
       */
      private final NetworkTypes.NetworkType networkClassOf(TestResult entry) {
         NetworkTypes.NetworkType networkClass;
         if (entry.getConnectionType() == 1) {
            networkClass = NetworkTypes.NetworkType.CLASS_WIFI;
         } else {
            networkClass = NetworkTypes.getNetworkTypeClass(entry.getRawNetworkType());
            Intrinsics.checkNotNullExpressionValue(networkClass, "getNetworkTypeClass(...)");
         }

         return networkClass;
      }

      @Override
      public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         this.setHasOptionsMenu(true);
         if (this.getArguments() != null) {
            // The key must match the one written in newInstance.
            this.historyId = this.requireArguments().getLong("st.history.id");
         }

         FragmentActivity activity = this.getActivity();
         // This client is reused for every later location lookup.
         this.locationSource = activity != null ? LocationServices.getFusedLocationProviderClient(activity) : null;
      }

      /**
       * Both handled items clear the info view and rebuild the menu. Any other item goes to the
       * superclass.
       */
      @Override
      public boolean onOptionsItemSelected(MenuItem item) {
         Intrinsics.checkNotNullParameter(item, "item");
         int itemId = item.getItemId();
         if (itemId == R.id.action_map_settings) {
            this.getBinding().settingsView.toggle();
         } else {
            if (itemId != R.id.action_history) {
               return super.onOptionsItemSelected(item);
            }

            super.notifyCallback();
         }

         this.clearSelection();
         super.invalidateOptionsMenu();
         return true;
      }

      /**
       * mapSettings must be set before attachMap, because onMapReady calls applyMapSettings, which
       * throws if the settings are unset.
       */
      @Override
      public void onViewCreated(View view, Bundle savedInstanceState) {
         Intrinsics.checkNotNullParameter(view, "view");
         super.onViewCreated(view, savedInstanceState);
         SpeedTestMapSettingsView.MapSettings settings = this.getBinding().settingsView.getMapSettings();
         Intrinsics.checkNotNullExpressionValue(settings, "getMapSettings(...)");
         this.mapSettings = settings;
         this.attachMap();
      }

      /**
       * Clearing first keeps existing items from staying next to the inflated ones. The settings
       * item is shown only when the app config enables it.
       */
      @Override
      public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
         Intrinsics.checkNotNullParameter(menu, "menu");
         Intrinsics.checkNotNullParameter(inflater, "inflater");
         menu.clear();
         inflater.inflate(R.menu.history_map, menu);
         menu.findItem(R.id.action_map_settings).setVisible(BaseApp.getAppConfig().isMapSettingsEnabled());
      }

      /**
       * The listener is registered only while resumed; onPause removes it, so settings changes
       * made while paused are not applied.
       */
      @Override
      public void onResume() {
         super.onResume();
         this.getBinding().settingsView.setSettingsListener(this);
      }

      @Override
      public void onPause() {
         super.onPause();
         this.getBinding().settingsView.clearListener();
      }

      /**
       * The binding is stored before getRoot, because getRoot reads it back through the delegate.
       */
      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         Intrinsics.checkNotNullParameter(inflater, "inflater");
         SpeedTestMapBinding binding = SpeedTestMapBinding.inflate(inflater, container, false);
         Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
         this.setBinding(binding);
         CoordinatorLayout root = this.getBinding().getRoot();
         Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
         return root;
      }

      /**
       * Returning true consumes the click, so the map's default marker behaviour does not run. The
       * linked result is handed to the presenter.
       */
      @Override
      public boolean onMarkerClick(Marker marker) {
         Intrinsics.checkNotNullParameter(marker, "marker");
         this.clearClusters();
         this.getPresenter().openResult((TestResult)this.markerEntries.get(marker));
         return true;
      }

      /**
       * A tap on empty map hides both the info view and the settings view.
       */
      @Override
      public void onMapClick(LatLng latLng) {
         Intrinsics.checkNotNullParameter(latLng, "latLng");
         this.clearSelection();
         this.clearClusters();
      }

      /**
       * setMyLocationEnabled needs location permission to be granted already. applyMapSettings
       * runs only once the map exists, so markers can be added.
       */
      @Override
      public void onMapReady(GoogleMap googleMap) {
         Intrinsics.checkNotNullParameter(googleMap, "googleMap");
         this.googleMap = googleMap;
         if (googleMap != null) {
            googleMap.setOnMarkerClickListener(this);
            googleMap.setOnMapClickListener(this);
            googleMap.setMyLocationEnabled(true);
            this.applyMapSettings();
         }

      }

      public static final class Companion {
         private Companion() {
         }

         // Random value between min and max, in millionths of a degree.
         public final double randomOffset(Random rand, int min, int max) {
            Intrinsics.checkNotNullParameter(rand, "rand");
            // For min 0 and max 300, nextInt(301) gives 0 to 300. Scaled by 1e-6, that is 0 to
            // 0.0003 degrees.
            return ((double)rand.nextInt(max - min + 1) + (double)min) * 1.0E-6D;
         }

         /**
          * The id goes into the arguments, where onCreate reads it back under the same key.
          */
         public final BaseHistoryFragment newInstance(long historyId) {
            HistoryMapFragment fragment = new HistoryMapFragment();
            fragment.setArguments(BundleKt.bundleOf(TuplesKt.to("st.history.id", historyId)));
            return fragment;
         }
      }
   }
