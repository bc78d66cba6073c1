package com.ixvoza.info;

import androidx.fragment.app.FragmentActivity;

import app.support.DialogHelper;

/**
 * Asks for consent to monitoring. The consent is the acceptance of the terms of use, so this shows
 * the terms dialog and reports confirm as accepted and cancel as declined.
 */
public final class ConsentDialog {

    public interface ActionListener {
        void onAccepted();

        void onDeclined();
    }

    private ConsentDialog() {
    }

    public static void show(FragmentActivity activity, final ActionListener listener) {
        DialogHelper.showTermsDialog(activity, new InfoDialogFragment2.Listener() {
            @Override
            public void onConfirmed() {
                listener.onAccepted();
            }

            @Override
            public void onCancelled() {
                listener.onDeclined();
            }
        });
    }
}
