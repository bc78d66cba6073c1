/*
 * Shows a multiple-selection question as a list of checkbox rows below a header row, and keeps the
 * model in step with the screen. Each row toggles its Answer's selected flag, either through its
 * checkbox or through a click anywhere on the row. The question counts as answered while at least
 * one answer is selected. Every change is reported through notifyAnswersChanged, so the hosting
 * activity can enable or disable its next button. The question itself is looked up by
 * QuestionnaireFragment.onCreate from the position stored in the arguments.
 */
package com.ixvoza.questionnaireLib.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvoza.questionnaireLib.model.Answer;
import com.ixvoza.questionnaireLib.util.UIUtilities;

import java.util.List;

import app.res2.IdResources;
import resources.LayoutResources;

/**
 * Multiple selection question Fragment implementation. Supports multiple answers to a question.
 */
public class MultiSelectQuestionFragment extends QuestionnaireFragment {
    //region Construction and Instantiation

    /**
     * Creates a new instance of {@link Fragment}
     * @param position
     * @return
     */
    public static Fragment createFragment(int position)
    {
        // The "pos" key must match the one QuestionnaireFragment.onCreate reads; without it the
        // fragment would fall back to position 0 and show the first question.
        Bundle args = new Bundle();
        args.putInt("pos", position);
        Fragment surveyFragment = new MultiSelectQuestionFragment();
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
        View v = inflater.inflate(LayoutResources.multiSelectQuestion, container, false);
        View header = inflater.inflate(LayoutResources.answerListHeader, null, false);
        ListView listView = v.findViewById(IdResources.answerList);

        // The header takes list row 0, but the ListView hands the adapter positions with the
        // header subtracted, so getView's position stays an index into the answer list.
        listView.addHeaderView(header);

        listView.setAdapter(
                new AnswerAdapter(getActivity(), question.getAnswers()));

        UIUtilities.setQuestion(question, v, getActivity());
        return v;
    }
    //endregion

    private class AnswerAdapter extends ArrayAdapter<Answer>
    {
        AnswerAdapter(Context context, List<Answer> list) {
            super(context, 0, list);
        }

        /**
         * Scans all answers on each call; an empty answer list yields 0.
         */
        int countSelected()
        {
            int count = 0;
            for (int i = 0; i<getCount(); ++i)
            {
                if (getItem(i).isSelected())
                    count++;
            }
            return count;
        }

        private void onCheckChanged(int pos, CompoundButton button, boolean isChecked)
        {
            Answer answer = getItem(pos);
            answer.setSelected(isChecked);

            // Example: with two answers selected, unchecking one leaves a count of 1 and the
            // question stays answered; unchecking the last gives 0, so a mandatory question
            // disables next again.
            question.setIsAnswered(countSelected() > 0);

            notifyAnswersChanged();
        }

        private void onItemClicked(int pos, View view)
        {
            Answer answer = getItem(pos);
            answer.setSelected(!answer.isSelected());

            question.setIsAnswered(countSelected() > 0);

            // Needed here because a row click changes the flag without touching the checkbox;
            // onCheckChanged skips this since the checkbox already shows its new state.
            notifyDataSetChanged();
            notifyAnswersChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Answer answer = getItem(position);

            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(LayoutResources.multiSelectAnswer, parent, false);

            TextView answerText = convertView.findViewById(IdResources.answerText);
            answerText.setText(answer.getText());

            CheckBox checkBox = convertView.findViewById(IdResources.answerCheckbox);
            // A recycled row still carries the listener bound to its earlier position; clearing it
            // first stops setChecked from toggling that other answer while the row is rebound.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(answer.isSelected());
            checkBox.setOnCheckedChangeListener((checkB, isChecked) -> onCheckChanged(position, checkB, isChecked));

            convertView.setOnClickListener((view)->onItemClicked(position, view));
            return convertView;
        }
    }
}
