/*
 * Shows a rating question as a seek bar with min and max labels, and a value text that replaces a
 * hint once a value exists. onCreateView inflates the layout, fills the question stub, wires a
 * nested change handler to the bar and restores a stored answer. User moves on the bar go through
 * the handler, which updates the texts and calls back onRatingChanged. There the rating is written
 * as decimal text into the question's first answer, and the question is marked answered.
 */
package com.ixvoza.questionnaireLib.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvoza.questionnaireLib.model.Answer;
import com.ixvoza.questionnaireLib.model.RatingQuestion;
import com.ixvoza.questionnaireLib.ui.components.HorizontalRatingBar.OnRatingChangedListener;
import com.ixvoza.questionnaireLib.ui.components.RatingSeekBar;
import com.ixvoza.questionnaireLib.util.UIUtilities;

import app.res2.IdResources;
import app.res2.ValueResources;

public class SeekBarRatingQuestionFragment extends QuestionnaireFragment implements OnRatingChangedListener {
    private SeekBarChangeHandler seekBarHandler;
    private RatingSeekBar seekBar;

    private void setSeekBarValue(int value) {
        seekBar.setCurrentValue(value);
    }

    public SeekBarRatingQuestionFragment() {
    }

    private void bindLabels(final View root) {
        ((TextView) root.findViewById(IdResources.labelMin)).setText(getQuestion().getLabelMin());
        ((TextView) root.findViewById(IdResources.labelMax)).setText(getQuestion().getLabelMax());
    }

    /**
     * Looks up the bar and the value and hint texts in the given view, so it must run after the
     * layout is inflated. The range comes from the question's min and max values.
     */
    private void setupSeekBar(View view) {
        seekBar = view.findViewById(IdResources.ratingSeekBar);
        SeekBarChangeHandler seekBarHandler = new SeekBarChangeHandler((TextView) view.findViewById(IdResources.ratingValue), (TextView) view.findViewById(IdResources.ratingHint));
        seekBar.setOnSeekBarChangeListener(seekBarHandler);
        this.seekBarHandler = seekBarHandler;
        this.seekBarHandler.setListener(this);
        seekBar.setRange(getQuestion().getMinValue(), getQuestion().getMaxValue());
    }

    /**
     * Stores the question position under the "pos" key in the arguments bundle of a new fragment.
     */
    public static Fragment createFragment(int position) {
        Bundle args = new Bundle();
        args.putInt("pos", position);
        Fragment fragment = new SeekBarRatingQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public RatingQuestion getQuestion() {
        return (RatingQuestion) question;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(ValueResources.seekBarRatingQuestion, container, false);
        ViewStub stub = root.findViewById(IdResources.questionStub);
        stub.inflate();

        UIUtilities.setQuestion(question, root, getActivity());

        setupSeekBar(root);
        bindLabels(root);

        // A stored answer is parsed as an int, so text that is not a whole number throws
        // NumberFormatException here. For a stored "7", the value text shows 7 and the hint is
        // hidden at once, while the bar itself is moved to 7 only after a 300 ms delay on a
        // Handler created on the current thread.
        if (question.getAnswers().size() > 0) {
            final int value = Integer.parseInt(question.getAnswers().get(0).getText());
            new Handler().postDelayed((Runnable) () ->
                SeekBarRatingQuestionFragment.this.setSeekBarValue(value), 300);
            root.findViewById(IdResources.ratingValue).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(IdResources.ratingValue)).setText(Integer.toString(value));
            root.findViewById(IdResources.ratingHint).setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void onRatingChanged(int value) {
        // Only the first answer in the list is used: it is created on the first change and
        // overwritten afterwards, so moving from 3 to 5 leaves one answer with text "5".
        if(question.getAnswers().size() == 0) {
            Answer answer = new Answer();
            answer.setText(Integer.toString(value));
            question.getAnswers().add(answer);
        } else {
            question.getAnswers().get(0).setText(Integer.toString(value));
        }
        question.setIsAnswered(true);

        notifyAnswersChanged();
    }

    private class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
        private final TextView valueText;
        private final TextView hiddenText;
        private OnRatingChangedListener listener;

        public SeekBarChangeHandler(TextView valueText, TextView hiddenText) {
            this.valueText = valueText;
            this.hiddenText = hiddenText;
        }

        void setListener(OnRatingChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only changes flagged as coming from the user are handled. The value is read from the
            // bar's own current value rather than the raw progress argument, and the listener is
            // called last, after the texts are updated.
            if(fromUser && valueText != null){
                int value = ((RatingSeekBar) seekBar).getCurrentValue();
                valueText.setText(Integer.toString(value));
                valueText.setVisibility(View.VISIBLE);
                hiddenText.setVisibility(View.GONE);
                listener.onRatingChanged(value);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
