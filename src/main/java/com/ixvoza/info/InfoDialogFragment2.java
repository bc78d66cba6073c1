/*
 * Shows a dialog that renders the terms of use as markdown, with a confirm button, a cancel button
 * and a toolbar whose navigation icon also cancels. onCreateView inflates the binding, and
 * onViewCreated then fills the text, wires the buttons and sets up the toolbar. confirm() and
 * cancel() notify the optional Listener first and then dismiss. The binding exists only between
 * onCreateView and onDestroyView, so anything that reads it must run inside that window.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import app.content.TermsOfUse;
import app.ui.binding.ToolbarButtonsBinding;
import app.res.DrawableRes;
import app.res.StringResources;

public class InfoDialogFragment2 extends DialogFragment
{
    /**
     * Set in onCreateView and nulled in onDestroyView, so it must not be read after the view is
     * destroyed.
     */
    private ToolbarButtonsBinding binding;
    /**
     * Stays null until setListener is called, which is why every notification checks for null.
     */
    private Listener listener;

    public interface Listener
    {
        void onConfirmed();
        void onCancelled();
    }

    private void onConfirmClick(final View view)
    {
        confirm();
    }

    private void onCancelClick(final View view)
    {
        cancel();
    }

    /**
     * The toolbar navigation icon behaves exactly like the second button and reports onCancelled.
     */
    private void onNavigationClick(final View view)
    {
        cancel();
    }

    @NonNull
    public static InfoDialogFragment2 newInstance()
    {
        // An empty arguments Bundle is attached so getArguments() returns a non-null Bundle.
        final InfoDialogFragment2 fragment = new InfoDialogFragment2();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Reads binding, so it must run after onCreateView. The host must be an AppCompatActivity or
     * the cast fails; a detached fragment (null activity) just skips the action bar step.
     */
    private void setupToolbar()
    {
        final Toolbar toolbar = binding.toolbar;

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if(activity != null)
        {
            activity.setSupportActionBar(toolbar);
        }

        toolbar.setTitle(StringResources.infoTitle);
        toolbar.setNavigationIcon(DrawableRes.navigationIcon);
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the window's own title bar, since the toolbar shows the title instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * The listener is told before dismiss() runs. With no listener set, only dismiss() happens.
     */
    public void confirm()
    {
        if(listener != null)
        {
            listener.onConfirmed();
        }

        dismiss();
    }

    public void cancel()
    {
        if(listener != null)
        {
            listener.onCancelled();
        }

        dismiss();
    }

    public void setListener(@NonNull final Listener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCancel(@NonNull final DialogInterface dialog)
    {
        super.onCancel(dialog);
        if(listener != null)
        {
            listener.onCancelled();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        // attachToRoot is false because the DialogFragment attaches the returned root view itself.
        binding = ToolbarButtonsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item)
    {
        // Once the toolbar is the support action bar, the home item maps to the navigation button,
        // so it is handled as a cancel.
        if(item.getItemId() == android.R.id.home)
        {
            cancel();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Back presses and outside touches no longer close the dialog, so the user must choose a
        // button or the navigation icon.
        setCancelable(false);

        final Context context = view.getContext();
        final String terms = TermsOfUse.readTermsOfUse(context);
        // The raw terms text is rendered as markdown into titleText.
        TermsOfUse.setMarkdown(context, binding.titleText, terms);

        binding.firstButton.setOnClickListener(view1 -> onConfirmClick(view1));
        binding.secondButton.setOnClickListener(view1 -> onCancelClick(view1));
        // Runs last, after the binding is ready and the content is set.
        setupToolbar();
    }
}
