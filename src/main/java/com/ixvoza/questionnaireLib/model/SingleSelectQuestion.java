package com.ixvoza.questionnaireLib.model;

import androidx.fragment.app.Fragment;

import com.ixvoza.questionnaireLib.ui.SingleSelectQuestionFragment;

import java.util.ArrayList;

/**
 * A question where one answer is selected. A branching question continues with the next question
 * of the selected answer instead of its own.
 */
public class SingleSelectQuestion extends Question {
	private boolean branch = false;

	public boolean isBranch() {
		return branch;
	}

	public void setBranch(boolean branch) {
		this.branch = branch;
	}

	private Answer getSelectedAnswer() {
		for (Answer answer : getAnswers()) {
			if (answer.isSelected()) {
				return answer;
			}
		}
		return null;
	}

	/**
	 * For a branching question the sequence ends here until an answer is selected.
	 */
	@Override
	public long flattenCurrentQuestionSequence(ArrayList<Question> list) {
		if (!branch) {
			return super.flattenCurrentQuestionSequence(list);
		}
		list.add(this);
		Answer selected = getSelectedAnswer();
		return selected == null ? Long.MIN_VALUE : selected.getNextQuestionId();
	}

	/**
	 * A branching question is the last one when its selected answer leads nowhere.
	 */
	@Override
	public boolean isLastQuestion() {
		if (!branch) {
			return super.isLastQuestion();
		}
		Answer selected = getSelectedAnswer();
		return selected != null && selected.getNextQuestionId() == Long.MIN_VALUE;
	}

	@Override
	public Fragment createFragment(int index) {
		return SingleSelectQuestionFragment.createFragment(index);
	}
}
