package com.ixvoza.questionnaireLib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvoza.questionnaireLib.model.Answer;
import com.ixvoza.questionnaireLib.model.RatingQuestion;
import com.ixvoza.questionnaireLib.ui.components.HorizontalRatingBar.OnRatingChangedListener;
import com.ixvoza.questionnaireLib.ui.components.RatingBar;
import com.ixvoza.questionnaireLib.util.UIUtilities;

import app.res2.IdResources;
import resources.LayoutResources;

/**
 * Rating question implementation. Features a rating bar with labels for the minimum and maximum values.
 * See {@link QuestionnaireFragment}, {@link RatingBar}.
 */
public class RatingBarRatingQuestionFragment extends QuestionnaireFragment implements OnRatingChangedListener {
    //region Private API
    private void bindLabels(View parent)
    {
        // getQuestion casts, so a question that is not a RatingQuestion fails here with
        // ClassCastException.
        TextView labelMin = parent.findViewById(IdResources.labelMin);
        labelMin.setText(getQuestion().getLabelMin());

        TextView labelMax = parent.findViewById(IdResources.labelMax);
        labelMax.setText(getQuestion().getLabelMax());
    }
    //endregion

    //region Construction and Instantiation

    /**
     * Creates a new instance of {@link Fragment}
     * @param position
     * @return
     */
    public static Fragment createFragment(int position)
    {
        Bundle args = new Bundle();
        args.putInt("pos", position);
        Fragment surveyFragment = new RatingBarRatingQuestionFragment();
        surveyFragment.setArguments(args);
        return surveyFragment;
    }
    //endregion

    //region Public API
    /**
     * @return The current rating question, typecasted as required for processing by {@link RatingBarRatingQuestionFragment}.
     */
    public RatingQuestion getQuestion()
    {
        return (RatingQuestion)question;
    }
    //endregion

    //region Overridden Methods

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(LayoutResources.ratingQuestion, container, false);

        ViewStub stub = v.findViewById(IdResources.ratingStub);
        // The stub must be inflated before the rating bar can be found by its ID.
        stub.inflate();

        RatingBar ratingBar = v.findViewById(IdResources.ratingBar);
        ratingBar.setOnRatingChangedListener(this);

        UIUtilities.setQuestion(question, v, getActivity());
        bindLabels(v);

        // The first answer's text holds the chosen rating as a decimal string; for example, a
        // rating of 4 is stored as "4". Non-numeric text throws NumberFormatException.
        if (question.getAnswers().size() > 0)
        {
            int value = Integer.parseInt(question.getAnswers().get(0).getText());
            ratingBar.setSelectedItem(value);
        }

        return v;
    }
    //endregion

    //region Callbacks

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRatingChanged(int newValue)
    {
        // Only the first answer is used. It is created on the first rating and updated in place
        // afterwards, so this never adds a second entry.
        if (question.getAnswers().size() == 0)
        {
            Answer answer = new Answer();
            answer.setText(Integer.toString(newValue));
            question.getAnswers().add(answer);
        }
        else
        {
            question.getAnswers().get(0).setText(Integer.toString(newValue));
        }

        // Any rating marks the question answered, and nothing here clears that flag again.
        question.setIsAnswered(true);
        notifyAnswersChanged();
    }
    //endregion
}
