/*
 * Shows a free-text question in an edit field, restores the stored answer into it, and copies each
 * edit into the question's first answer through onTextChanged. It also focuses the field and shows
 * the soft keyboard when the page becomes visible to the user, and hides the keyboard otherwise.
 */
package com.ixvoza.questionnaireLib.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ixvoza.questionnaireLib.model.Answer;
import com.ixvoza.questionnaireLib.util.UIUtilities;

import app.res2.IdResources;
import app.res2.ValueResources;

public class TextQuestionFragment extends QuestionnaireFragment {
    private EditText editText;

    /**
     * Does nothing when the fragment has no activity or the target is null. Hiding uses the
     * target's window token.
     */
    private void setKeyboardVisible(EditText target, boolean visible) {
        if (this.getActivity() == null) { return; }

        InputMethodManager keyboard = (InputMethodManager) this.getActivity().getSystemService("input_method");
        if (target != null) {
            if (visible) {
                keyboard.showSoftInput(target, 1);
            } else {
                keyboard.hideSoftInputFromWindow(target.getWindowToken(), 0);
            }
        }
    }

    public TextQuestionFragment() { }

    public static Fragment createFragment(int position) {
        Bundle args = new Bundle();
        args.putInt("pos", position);
        TextQuestionFragment fragment = new TextQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(ValueResources.textQuestion, container, false);
        this.editText = root.findViewById(IdResources.answerEditText);

        UIUtilities.setQuestion(question, root, getActivity());

        // The stored text is set before the watcher is added below, so restoring it does not write
        // the answer back or call notifyAnswersChanged.
        if (question.getAnswers().size() > 0) {
            editText.setText(question.getAnswers().get(0).getText());
        }

        final TextWatcher textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            // Only the finished text after each change is passed on, while the before and during
            // callbacks are left empty.
            public void afterTextChanged(Editable s) {
                TextQuestionFragment.this.onTextChanged(s.toString());
            }
        };

        editText.addTextChangedListener(textWatcher);

        return root;
    }

    /**
     * Every edit overwrites the first answer, and clearing the field stores an empty string.
     * isAnswered is set to true for non-empty text and back to false when the text is cleared.
     */
    public void onTextChanged(String s) {
        if (question.getAnswers().size() == 0) {
            Answer answer = new Answer();
            answer.setText(s);
            question.getAnswers().add(answer);
        } else {
            question.getAnswers().get(0).setText(s);
        }

        if(s.length() > 0){
            question.setIsAnswered(true);
        } else {
            question.setIsAnswered(false);
        }
        // Listeners are notified on every edit, including the one that leaves the text empty.
        notifyAnswersChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView has set editText. With a null field, the hide
        // call returns without touching the keyboard.
        if (!isVisibleToUser || editText == null) {
            this.setKeyboardVisible(this.editText, false);
        } else {
            editText.requestFocus();
            this.setKeyboardVisible(editText, true);
        }
    }
}
