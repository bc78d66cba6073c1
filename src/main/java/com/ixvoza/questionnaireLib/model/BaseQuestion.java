package com.ixvoza.questionnaireLib.model;

import androidx.fragment.app.Fragment;

import com.ixvoza.questionnaireLib.ui.BaseQuestionFragment;

/**
 * A question without answers to choose from; it may let the user cancel the questionnaire.
 */
public class BaseQuestion extends Question {
	private boolean canBeCancelled = false;

	public boolean canBeCancelled() {
		return canBeCancelled;
	}

	public void setCanBeCancelled(boolean canBeCancelled) {
		this.canBeCancelled = canBeCancelled;
	}

	@Override
	public Fragment createFragment(int index) {
		return BaseQuestionFragment.createFragment(index);
	}
}
