package com.ixvoza.questionnaireLib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixvoza.questionnaireLib.util.UIUtilities;

import resources.LayoutResources;

/**
 * Base question Fragment implementation. Shows only the question itself, without answers.
 */
public class BaseQuestionFragment extends QuestionnaireFragment {
    //region Construction and Instantiation

    /**
     * Creates a new instance of {@link Fragment}
     * @param position
     * @return
     */
    public static Fragment createFragment(int position)
    {
        // The "pos" key must match the one QuestionnaireFragment.onCreate reads to look up the
        // question.
        Bundle args = new Bundle();
        args.putInt("pos", position);
        Fragment surveyFragment = new BaseQuestionFragment();
        surveyFragment.setArguments(args);
        return surveyFragment;
    }
    //endregion

    //region Overridden Methods

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(LayoutResources.baseQuestion, container, false);
        // question has already been resolved in QuestionnaireFragment.onCreate, which runs before
        // onCreateView.
        UIUtilities.setQuestion(question, v, getActivity());
        return v;
    }
    //endregion
}
