package com.ixvoza.questionnaireLib.model;

import androidx.fragment.app.Fragment;

import com.ixvoza.questionnaireLib.ui.MultiSelectQuestionFragment;

/**
 * A question where any number of answers can be selected.
 */
public class MultiSelectQuestion extends Question {
	@Override
	public Fragment createFragment(int index) {
		return MultiSelectQuestionFragment.createFragment(index);
	}
}
