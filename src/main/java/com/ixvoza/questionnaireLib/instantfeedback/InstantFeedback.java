package com.ixvoza.questionnaireLib.instantfeedback;

/**
 * Contract between the instant-feedback bottom sheet (view) and its controller.
 */
public interface InstantFeedback {

    interface View {
        /** Opens the sheet. */
        void show();

        /**
         * Shows the question text; with transition the previous question animates out.
         */
        void showQuestion(String question, boolean transition);

        /** current is one-based. */
        void updateProgressIndicator(int current, int total);

        void showThankYou();

        void hideDelayed();

        void hideImmediately();
    }

    interface Controller {
        void attach(View view);

        void detach();

        void onRatingChanged(int rating);
    }
}
