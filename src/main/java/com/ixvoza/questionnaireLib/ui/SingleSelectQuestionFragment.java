/*
 * Shows a single-choice question as a list of radio-button rows under a question header. The
 * adapter draws each row from the question's answer list and routes both radio checks and row taps
 * into selectAnswer. selectAnswer keeps at most one answer selected, refreshes the list, marks the
 * question answered and reports the change. For branch questions it also notifies the question
 * that its data changed.
 */
package com.ixvoza.questionnaireLib.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvoza.questionnaireLib.model.Answer;
import com.ixvoza.questionnaireLib.model.SingleSelectQuestion;
import com.ixvoza.questionnaireLib.util.UIUtilities;

import app.res2.IdResources;
import app.res2.ValueResources;

import java.util.List;

@SuppressWarnings("all")
public class SingleSelectQuestionFragment extends QuestionnaireFragment {
    private final String tag = "VF.Quest.SingleSelect";

    public static Fragment createFragment(int position) {
        Bundle args = new Bundle();
        args.putInt("pos", position);
        Fragment fragment = new SingleSelectQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(ValueResources.singleSelectQuestion, container, false);
        ListView l = root.findViewById(IdResources.answerList);

        // The header is inflated with the list as parent but not attached, and addHeaderView adds
        // it before setAdapter runs.
        View header = inflater.inflate(ValueResources.questionHeader, l, false);
        l.addHeaderView(header);

        AnswerAdapter adapter = new AnswerAdapter(getActivity(), question.getAnswers());
        l.setAdapter(adapter);

        // Restores the first answer already flagged selected into the adapter without any
        // notification, so opening the fragment does not mark the question answered.
        for (Answer a : question.getAnswers()) {
            if(a.isSelected()){
                adapter.setSelectedAnswer(a);
                break;
            }
        }

        UIUtilities.setQuestion(question, root, getActivity());

        return root;
    }

    private class AnswerAdapter extends ArrayAdapter {
        private Answer selectedAnswer;

        public AnswerAdapter(Context context, List answers) {
            super(context, 0, answers);
        }

        /**
         * Unchecking is ignored, and the answer is found by the position that getView stored in
         * the button's tag.
         */
        private void handleCheckChanged(CompoundButton view, boolean isChecked) {
            if (isChecked) {
                Answer current = (Answer) getItem((int) view.getTag());
                selectAnswer(current);
            }
        }

        private void handleRowClick(int position, View view) {
            selectAnswer((Answer) getItem(position));
        }

        void setSelectedAnswer(Answer selectedAnswer) {
            this.selectedAnswer = selectedAnswer;
        }

        /**
         * Answers are compared by identity, so picking the already selected answer again does
         * nothing and sends no notification. Selecting B after A sets B selected, clears A, and
         * redraws the rows so A's radio button turns off.
         */
        void selectAnswer(Answer selected) {
            if(selected != selectedAnswer) {
                selected.setSelected(true);
                if (selectedAnswer != null) {
                    selectedAnswer.setSelected(false);
                }
                selectedAnswer = selected;
                notifyDataSetChanged();

                if (((SingleSelectQuestion) question).isBranch()) {
                    question.notifyDataChanged();
                }
                question.setIsAnswered(true);
                notifyAnswersChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Answer answer = (Answer) getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(ValueResources.singleSelectAnswer, parent, false);
            }

            ((TextView) convertView.findViewById(IdResources.answerText)).setText(answer.getText());

            // The position tag lets handleCheckChanged find the answer. The checked state is taken
            // from the model on every bind, since rows may be reused views.
            RadioButton rb = convertView.findViewById(IdResources.answerRadioButton);
            rb.setTag(position);
            rb.setChecked(answer.isSelected());
            rb.setOnCheckedChangeListener((view, isChecked) -> this.handleCheckChanged(view, isChecked));

            convertView.setOnClickListener(view ->
                this.handleRowClick(position, view)
            );

            return convertView;
        }
    }
}
