/*
 * Shows the terms of use in a title-less dialog. onViewCreated binds the accept and cancel buttons
 * through ButterKnife, renders the text with TextContent and installs a toolbar whose navigation
 * icon cancels. Every accept or cancel path reports to the Callback if one was set, and the
 * unbinder created in onViewCreated is released in onDestroyView.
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
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.appseleration.speedtest.R;

import content.TextContent;

public class TermsOfUseDialogFragment extends DialogFragment {

  private Unbinder unbinder;
  private Callback callback;

  public TermsOfUseDialogFragment() {
  }

  public static TermsOfUseDialogFragment newInstance() {
    TermsOfUseDialogFragment fragment = new TermsOfUseDialogFragment();

    Bundle args = new Bundle();
    fragment.setArguments(args);

    return fragment;
  }

  private void setupToolbar(View v) {
    Toolbar toolbar = v.findViewById(R.id.toolBar);

    // getActivity can be null once the fragment is detached; the toolbar is then still configured
    // but is not installed as the support action bar.
    AppCompatActivity activity = (AppCompatActivity) getActivity();

    if (activity != null) {
      activity.setSupportActionBar(toolbar);
    }

    toolbar.setTitle(R.string.vodafone_howto_activity_title);
    toolbar.setNavigationIcon(R.drawable.ic_ab_cancel);
    toolbar.setNavigationOnClickListener(this::onNavigationClicked);
  }

  private void onNavigationClicked(View v) {
    onCancelButtonPressed();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Drops the platform dialog title, since the layout supplies its own toolbar.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    return dialog;
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  /**
   * Wired to button_accept by the generated binding; the callback is told before Q0 runs.
   */
  @OnClick
  public void onAcceptButtonPressed() {

    if (callback != null) {
      callback.onAccepted();
    }
    Q0();
  }

  /**
   * Runs on a system cancel such as the back key, so that path also reports onCancelled.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);

    if (callback != null) {
      callback.onCancelled();
    }
  }

  @OnClick
  public void onCancelButtonPressed() {
    if (callback != null) {
      callback.onCancelled();
    }
    Q0();
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_terms_of_use_dialog, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Assumes onViewCreated ran, since unbinder is only assigned there; otherwise this throws a
    // NullPointerException.
    unbinder.unbind();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onCancelButtonPressed();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // ButterKnife locates TermsOfUseDialogFragment_ViewBinding, which attaches the accept and
    // cancel click listeners.
    unbinder = ButterKnife.bind(this, view);
    Z0(false);

    Context context = view.getContext();

    // Looked up directly rather than through a bound field; TextContent loads the text with the
    // context, and show renders it into this view.
    TextView termsOfUseTextView = view.findViewById(R.id.termsofuse);
    String markdownText = TextContent.load(context);
    TextContent.show(context, termsOfUseTextView, markdownText);

    setupToolbar(view);
  }

  public interface Callback {

    void onAccepted();

    void onCancelled();
  }
}
