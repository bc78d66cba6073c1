/*
 * Modal dialog that shows the network initiative terms rendered as markdown, with confirm and
 * cancel buttons and a close button in the toolbar. Results go to an optional ActionListener:
 * confirm reports onConfirmed, while the cancel button, the toolbar navigation and the home item
 * report onDismissed, and each of these paths then dismisses. onCancel also reports onDismissed if
 * the dialog is cancelled. Because the dialog is not cancelable, back presses and outside touches
 * do not close it.
 */
package com.ixvoza.info;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import app.content.TermsOfUse;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.StringResources;
import app.res.ViewIds;

public final class InfoDialogFragment extends DialogFragment {
   /**
    * Kept only in a field and not in the arguments, so after recreation it is null until
    * setListener is called again, and the callbacks are then skipped.
    */
   private InfoDialogFragment.ActionListener listener;
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
   public static final int $stable;

   public static final InfoDialogFragment newInstance() {
      return Companion.newInstance();
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      Dialog dialog = super.onCreateDialog(savedInstanceState);
      // 1 is Window.FEATURE_NO_TITLE; it has to be requested before content is set, which is why
      // it is done here.
      dialog.requestWindowFeature(1);
      return dialog;
   }

   public final void setListener(InfoDialogFragment.ActionListener listener) {
      this.listener = listener;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(LayoutIds.fragment_info_dialog, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Back presses and outside touches no longer close the dialog, which leaves the buttons and
      // the toolbar as the ways out.
      this.setCancelable(false);
      ((Button)view.findViewById(ViewIds.button_confirm)).setOnClickListener(button -> onConfirmButtonClick(this, button));
      ((Button)view.findViewById(ViewIds.button_cancel)).setOnClickListener(button -> onCancelButtonClick(this, button));
      Context context = view.getContext();
      TextView termsText = (TextView)view.findViewById(ViewIds.terms_text);
      TermsOfUse termsOfUse = TermsOfUse.instance;
      // Terms text is read through TermsOfUse for this context and then rendered into the TextView
      // as markdown.
      String termsContent = termsOfUse.readNetworkInitiative(context);
      TermsOfUse.setMarkdown(context, termsText, termsContent);
      this.setupToolbar(view);
   }

   private static final void onConfirmButtonClick(InfoDialogFragment fragment, View view) {
      fragment.onConfirmed();
   }

   private static final void onCancelButtonClick(InfoDialogFragment fragment, View view) {
      fragment.onCloseClicked();
   }

   private final void onConfirmed() {
      // The listener is notified before dismiss, so it is called while the dialog is still shown.
      InfoDialogFragment.ActionListener listener = this.listener;
      if (listener != null) {
         listener.onConfirmed();
      }

      this.dismiss();
   }

   private final void onCloseClicked() {
      InfoDialogFragment.ActionListener listener = this.listener;
      if (listener != null) {
         listener.onDismissed();
      }

      this.dismiss();
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      super.onCancel(dialog);
      // Does not dismiss by itself; cancellation already closes the dialog.
      InfoDialogFragment.ActionListener listener = this.listener;
      if (listener != null) {
         listener.onDismissed();
      }

   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Home behaves like the close button.
      if (item.getItemId() == android.R.id.home) {
         this.onCloseClicked();
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   private final void setupToolbar(View view) {
      View toolbarView = view.findViewById(ViewIds.toolbar);
      Toolbar toolbar = (Toolbar)toolbarView;
      // The cast requires an AppCompatActivity host; when the fragment has no activity, only the
      // action bar registration is skipped.
      AppCompatActivity activity = (AppCompatActivity)this.getActivity();
      if (activity != null) {
         activity.setSupportActionBar(toolbar);
      }

      // Title, icon and click listener are set after setSupportActionBar.
      toolbar.setTitle(StringResources.info_dialog_title);
      toolbar.setNavigationIcon(DrawableRes.ic_close);
      toolbar.setNavigationOnClickListener(navigation -> onNavigationClick(this, navigation));
   }

   private static final void onNavigationClick(InfoDialogFragment fragment, View view) {
      fragment.onCloseClicked();
   }

   static {
      $stable = 8;
   }

   public interface ActionListener {
      void onConfirmed();

      void onDismissed();
   }

   public static final class Companion {
      public final InfoDialogFragment newInstance() {
         InfoDialogFragment fragment = new InfoDialogFragment();
         // An empty Bundle is attached, so getArguments is never null for instances created here.
         fragment.setArguments(new Bundle());
         return fragment;
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
