package com.ixvoza.questionnaireLib.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixvoza.questionnaireLib.model.Question;

/**
 * Base definition of a Fragment used by {@link AbstractQuestionnaireActivity} to render page ccontent.
 * Custom Question Fragment implementations knows how to work with specific instances of Question class.
 */
public abstract class QuestionnaireFragment extends Fragment
{
    //region Member Fields
    protected Question question;
    /**
     * Index into the activity's current question sequence, taken from the "pos" argument.
     */
    protected int position;
    private QuestionnaireProcessCallbacks processCallbacks;
    //endregion

    //region Construction and Initialization

    /**
     * Used to notify other objects (i. e. {@link AbstractQuestionnaireActivity} that answers in the fragment have changed.
     */
    void notifyAnswersChanged()
    {
        // processCallbacks is only set in onAttach.
        processCallbacks.answersChanged();
    }
    //endregion

    //region Overridden Methods

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The host activity must implement the callbacks; otherwise attaching fails immediately.
        if (context instanceof QuestionnaireProcessCallbacks)
            processCallbacks = (QuestionnaireProcessCallbacks) context;
        else
            throw new ClassCastException("Parent Activity must implement " + QuestionnaireProcessCallbacks.class.getSimpleName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "pos" defaults to 0. Fragments built without arguments have no bundle here.
        position = getArguments().getInt("pos", 0);

        if (getActivity() == null)
            throw new NullPointerException("Parent Activity is null");

        // The host must also be an AbstractQuestionnaireActivity, which is a stricter requirement
        // than the interface check in onAttach. The question is looked up once and then kept.
        question = ((AbstractQuestionnaireActivity)getActivity()).getQuestion(position);
    }
    //endregion

    //region Callbacks

    /**
     * Callback interface to be implemented by {@link AbstractQuestionnaireActivity} to provide relevant callbakcs to fragments.
     * See {@link AbstractQuestionnaireActivity#answersChanged()} and {@link #notifyAnswersChanged()}.
     */
    public interface QuestionnaireProcessCallbacks
    {
        /**
         * Callback to be invoked when model answers were changed.
         */
        void answersChanged();
    }
    //endregion
}
