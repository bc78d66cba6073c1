/*
 * Shows one day's automatic speed test detail in a dialog: the network type, four feedback icons
 * with a text line, and a map marker at the test location. The view model is taken from the
 * hosting activity's store, with the activity's factory and extras, so a day selected elsewhere
 * reaches this dialog through getDetailLiveData. onCreateView binds the views, starts observing
 * the detail for the label and icons, and adds a SupportMapFragment as a child. onStart then
 * requests the map asynchronously, and only once the map is ready does a second observer place the
 * marker or reveal the no-location message. mapCallbackAttached makes sure the map request is made
 * once per view.
 */
package com.ixvoza.info;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvoza.app.common.util.FragmentLifecycleScopeKt;
import com.ixvoza.speedtest.FeedbackRanker;
import com.ixvoza.speedtest.SpeedTestFeedback;

import app.ui.binding.OverlayButtonsBinding;
import app.ui.binding.InfoPanelBinding;

import kotlin.Lazy;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import app.results.MarkerStyler;

import app.res.LayoutIds;
import app.res.StringResources;
import app.res.ViewIds;

public final class AutoTestStatisticsDetailFragment extends DialogFragment {
   // Property metadata handed to the view-lifecycle bound binding delegate
   static final KProperty[] delegatedProperties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(AutoTestStatisticsDetailFragment.class, "binding", "getBinding()Lcom/appseleration/speedtest/databinding/FragmentAutotestStatisticsDetailBinding;", 0))};
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
   public static final int $stable;
   /**
    * Set only in onMapReady; showLocation dereferences it, so showLocation must run only from the
    * map-ready observer.
    */
   private GoogleMap googleMap;
   /**
    * Reset for each new view in onCreateView and set once the child map fragment is found, so
    * repeated onStart calls after stop/start do not request the map again.
    */
   private boolean mapCallbackAttached;
   /**
    * Resolved on the first getViewModel call; all three getters go to requireActivity(), so the
    * instance lives in the activity's store and is shared with the activity's other fragments.
    */
   private final Lazy viewModelLazy;
   /**
    * Binding holder scoped to the fragment's lifecycle; it is written in onCreateView and read
    * through getBinding.
    */
   private final ReadWriteProperty binding$delegate;

   public AutoTestStatisticsDetailFragment() {
      // Passing the layout id lets super.onCreateView inflate this layout.
      super(LayoutIds.fragment_autotest_statistics_detail);
      // A null extras producer makes CreationExtrasGetter fall back to the activity's default
      // creation extras.
      this.viewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(AutoTestStatisticsViewModel.class), new ActivityViewModelStoreGetter(this), new ViewModelFactoryGetter(this), new CreationExtrasGetter((Function0)null, this));
      this.binding$delegate = FragmentLifecycleScopeKt.lifecycleScope(this);
   }

   private final OverlayButtonsBinding getBinding() {
      return (OverlayButtonsBinding)this.binding$delegate.getValue(this, delegatedProperties[0]);
   }

   private final void setBinding(OverlayButtonsBinding value) {
      this.binding$delegate.setValue(this, delegatedProperties[0], value);
   }

   private final AutoTestStatisticsViewModel getViewModel() {
      return (AutoTestStatisticsViewModel)this.viewModelLazy.getValue();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = super.onCreateView(inflater, container, savedInstanceState);
      // Binding must be stored before any getBinding call below.
      OverlayButtonsBinding binding = OverlayButtonsBinding.bind(view);
      this.setBinding(binding);
      getBinding().button.setOnClickListener(button -> onCloseButtonClick(this, button));
      getBinding().statusBar.infoDialog.setDialogSummary(this.getString(StringResources.dialog_summary));
      LiveData detailLiveData = this.getViewModel().getDetailLiveData();
      LifecycleOwner viewLifecycleOwner = this.getViewLifecycleOwner();
      // Tied to the view lifecycle, so it stops when the view is destroyed; each new AutoTestDay
      // updates the label and icons, while the map is left to the observer added in onMapReady.
      detailLiveData.observe(viewLifecycleOwner, value -> {
         AutoTestDay result = (AutoTestDay)value;
         this.showNetworkType(result.getNetworkType());
         AutoTestStatisticsDetailFragment.bindTestResult(this, result.getFeedback());
      });
      // Reset before adding the map so that this view's onStart requests the map callback again.
      this.mapCallbackAttached = false;
      this.addMapFragment();
      return view;
   }

   @Override
   public void onStart() {
      super.onStart();
      // Sizing is done in onStart, where the dialog window is available; it is repeated on every
      // start.
      this.setDialogLayout();
      // If the map fragment is not found yet, the flag stays false and the next onStart tries
      // again.
      if (!this.mapCallbackAttached) {
         this.attachMapCallback();
      }
   }

   private static final void onCloseButtonClick(AutoTestStatisticsDetailFragment fragment, View view) {
      fragment.dismiss();
   }

   private final void addMapFragment() {
      FragmentManager childFragmentManager = this.getChildFragmentManager();
      // A map fragment already in the container, such as one restored by the child manager after
      // recreation, is reused so that two maps are not stacked.
      if (childFragmentManager.findFragmentById(ViewIds.map_container) != null) {
         return;
      }
      FragmentTransaction transaction = childFragmentManager.beginTransaction();
      transaction.add(ViewIds.map_container, SupportMapFragment.newInstance());
      transaction.commit();
   }

   private final void setDialogLayout() {
      Dialog dialog = this.getDialog();
      if (dialog != null) {
         Window window = dialog.getWindow();
         if (window != null) {
            // -1 is MATCH_PARENT and -2 is WRAP_CONTENT: the dialog spans the full width and its
            // height fits the content.
            window.setLayout(-1, -2);
         }
      }

   }

   private final void attachMapCallback() {
      Fragment fragment = this.getChildFragmentManager().findFragmentById(ViewIds.map_container);
      SupportMapFragment mapFragment;
      // Anything other than a SupportMapFragment, or an empty container, is treated as no map: no
      // callback is requested.
      if (fragment instanceof SupportMapFragment) {
         mapFragment = (SupportMapFragment)fragment;
      } else {
         mapFragment = null;
      }

      if (mapFragment != null) {
         // Set before getMapAsync so that a later onStart cannot request a second callback.
         this.mapCallbackAttached = true;
         mapFragment.getMapAsync(map -> onMapReady(this, map));
      }

   }

   private static final void onMapReady(AutoTestStatisticsDetailFragment fragment, GoogleMap map) {
      // The map can arrive after the view is gone; getViewLifecycleOwner would throw then, so the
      // map is ignored.
      if (fragment.getView() == null) {
         return;
      }
      fragment.googleMap = map;
      LiveData detailLiveData = fragment.getViewModel().getDetailLiveData();
      LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
      // A second observer on the same LiveData; a newly active observer receives the latest value,
      // so a detail set before the map was ready still gets its marker.
      detailLiveData.observe(viewLifecycleOwner, value -> {
         AutoTestDay result = (AutoTestDay)value;
         if (result.hasValidLocation()) {
            AutoTestStatisticsDetailFragment.addLocationMarker(fragment, result.getLocation(), result.getNetworkType());
         } else {
            AutoTestStatisticsDetailFragment.showNoLocation(fragment);
         }
      });
   }

   private final void showLocation(LatLng location, AutoTestDay.NetworkType networkType) {
      MarkerOptions markerOptions = (new MarkerOptions()).position(location);
      MarkerStyler.INSTANCE.applyNetworkStyle(markerOptions, networkType.getCode(), -1);
      this.googleMap.addMarker(markerOptions);
      // Moves the camera to the test location at zoom 14 without animating.
      this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 14.0F));
   }

   private final void showNoLocationMessage() {
      // Only shows the wrapper; nothing in this class hides it again for the current view.
      View noLocationWrapper = getBinding().noLocationWrapper;
      noLocationWrapper.setVisibility(View.VISIBLE);
   }

   public final void showNetworkType(AutoTestDay.NetworkType networkType) {
      // The binding is only usable while a view exists, so detail arriving without one is ignored.
      if (this.getView() != null) {
         TextView networkTypeLabel = getBinding().networkTypeLabel;
         int networkText;
         // Only MOBILE and WIFI map to a label; any other value throws
         // NoWhenBranchMatchedException.
         switch (networkType) {
            case MOBILE:
               networkText = StringResources.network_type_mobile;
               break;
            case WIFI:
               networkText = StringResources.network_type_wifi;
               break;
            default:
               throw new NoWhenBranchMatchedException();
         }

         networkTypeLabel.setText(networkText);
      }

   }

   private final void bindStatistics(SpeedTestFeedback testResult) {
      // Same view guard as showNetworkType.
      if (this.getView() != null) {
         InfoPanelBinding statusBar = getBinding().statusBar;
         // The mapping is fixed: video to endIcon, audio to leftIcon, browsing to rightIcon,
         // messaging to startIcon, with each icon resource chosen by FeedbackRanker.
         statusBar.endIcon.setImageResource(FeedbackRanker.getFeedbackStringRes(testResult.getVideo()));
         statusBar.leftIcon.setImageResource(FeedbackRanker.getFeedbackStringRes(testResult.getAudio()));
         statusBar.rightIcon.setImageResource(FeedbackRanker.getFeedbackStringRes(testResult.getBrowsing()));
         statusBar.startIcon.setImageResource(FeedbackRanker.getFeedbackStringRes(testResult.getMessaging()));
         statusBar.messageText.setText(testResult.getSamplerDownloadTime());
      }

   }

   /**
    * Static bridges that let the lambdas reach this fragment's private instance methods.
    */
   public static final void addLocationMarker(AutoTestStatisticsDetailFragment fragment, LatLng location, AutoTestDay.NetworkType networkType) {
      fragment.showLocation(location, networkType);
   }

   public static final void showNoLocation(AutoTestStatisticsDetailFragment fragment) {
      fragment.showNoLocationMessage();
   }

   public static final void bindTestResult(AutoTestStatisticsDetailFragment fragment, SpeedTestFeedback testResult) {
      fragment.bindStatistics(testResult);
   }

   static {
      $stable = 8;
   }

   public static final class Companion {
      /**
       * No arguments are set; the dialog reads everything it shows from the shared view model.
       */
      public final AutoTestStatisticsDetailFragment newInstance() {
         return new AutoTestStatisticsDetailFragment();
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }

   /**
    * Supplies the activity's ViewModelStore, so the view model outlives this dialog.
    */
   public static final class ActivityViewModelStoreGetter extends Lambda implements Function0 {
      final Fragment fragment;

      @Override
      public final ViewModelStore invoke() {
         ViewModelStore viewModelStore = this.fragment.requireActivity().getViewModelStore();
         return viewModelStore;
      }

      public ActivityViewModelStoreGetter(Fragment fragment) {
         super(0);
         this.fragment = fragment;
      }
   }

   public static final class CreationExtrasGetter extends Lambda implements Function0 {
      final Function0 extrasProducer;
      final Fragment fragment;

      @Override
      public final CreationExtras invoke() {
         // A non-null result from the producer takes precedence; a null producer or a null result
         // falls through to the activity's defaults.
         Function0 producer = this.extrasProducer;
         CreationExtras extras;
         if (producer != null) {
            extras = (CreationExtras)producer.invoke();
            if (extras != null) {
               return extras;
            }
         }

         extras = this.fragment.requireActivity().getDefaultViewModelCreationExtras();
         return extras;
      }

      public CreationExtrasGetter(Function0 extrasProducer, Fragment fragment) {
         super(0);
         this.extrasProducer = extrasProducer;
         this.fragment = fragment;
      }
   }

   public static final class ViewModelFactoryGetter extends Lambda implements Function0 {
      final Fragment fragment;

      @Override
      public final ViewModelProvider.Factory invoke() {
         // Uses the activity's default factory, which matches the store the view model lives in.
         ViewModelProvider.Factory defaultViewModelProviderFactory = this.fragment.requireActivity().getDefaultViewModelProviderFactory();
         return defaultViewModelProviderFactory;
      }

      public ViewModelFactoryGetter(Fragment fragment) {
         super(0);
         this.fragment = fragment;
      }
   }
}
