/*
 * Shows a single license text, read from the app's assets under "licenses/", together with a
 * title. newInstance stores the title and file name in the arguments; onCreate reads them back,
 * onCreateView binds the inflated layout, and onViewCreated fills in the title and the content. A
 * missing activity, a missing asset manager or an asset that cannot be read leaves the content
 * empty.
 */
package com.ixvoza.info;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;

import com.ixvoza.app.common.util.FragmentLifecycleScopeKt;

import app.ui.binding.ScrollTextBinding;

import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import app.res.LayoutIds;

import app.support.AssetExtensions;

public final class LicensesFragment extends Fragment {
   /**
    * Both are filled only in onCreate from the arguments; without arguments they stay null.
    */
   private String title;
   private String filename;
   private final ReadWriteProperty binding$delegate;
   // Property metadata handed to the view-lifecycle bound binding delegate
   static final KProperty[] delegatedProperties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(LicensesFragment.class, "binding", "getBinding()Lcom/appseleration/speedtest/databinding/FragmentOpenSourceContentBinding;", 0))};
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
   public static final int $stable;

   public LicensesFragment() {
      // The layout id lets super.onCreateView inflate the content layout.
      super(LayoutIds.fragment_open_source_content);
      this.binding$delegate = FragmentLifecycleScopeKt.lifecycleScope(this);
   }

   private final ScrollTextBinding getBinding() {
      return (ScrollTextBinding)this.binding$delegate.getValue(this, delegatedProperties[0]);
   }

   private final void setBinding(ScrollTextBinding value) {
      this.binding$delegate.setValue(this, delegatedProperties[0], value);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle arguments = this.getArguments();
      if (arguments != null) {
         // A missing key gives an empty string rather than null.
         this.title = arguments.getString("KEY_TITLE", "");
         this.filename = arguments.getString("KEY_FILENAME", "");
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = super.onCreateView(inflater, container, savedInstanceState);
      // A null view means the layout id did not inflate, and the binding cannot be built without
      // one.
      if (view == null) {
         throw new IllegalStateException("inflation failed");
      } else {
         ScrollTextBinding binding = ScrollTextBinding.bind(view);
         this.setBinding(binding);
         // Returns the binding root, which is the inflated view.
         ScrollView root = this.getBinding().getRoot();
         return root;
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Runs after the binding is set, since populateLicense reads it.
      this.populateLicense();
   }

   private final void populateLicense() {
      this.getBinding().titleText.setText(this.title);
      TextView contentText = this.getBinding().contentText;
      Context activity = this.getActivity();
      AssetManager assets;
      String licenseText;
      if (activity == null || (assets = activity.getAssets()) == null
              || (licenseText = AssetExtensions.readAsset(assets, "licenses/" + this.filename)) == null) {
         licenseText = "";
      }

      contentText.setText(licenseText);
   }

   static {
      $stable = 8;
   }

   public static final class Companion {
      public final LicensesFragment newInstance(String title, String filename) {
         LicensesFragment fragment = new LicensesFragment();
         // Keys must match those read in onCreate.
         fragment.setArguments(BundleKt.bundleOf(TuplesKt.to("KEY_TITLE", title), TuplesKt.to("KEY_FILENAME", filename)));
         return fragment;
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
