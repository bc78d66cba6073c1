package com.ixvoza.questionnaireLib.model;

import androidx.fragment.app.Fragment;

import com.ixvoza.questionnaireLib.ui.TextQuestionFragment;

/**
 * A question answered with free text (kept as the first answer).
 */
public class TextQuestion extends Question {
	@Override
	public Fragment createFragment(int index) {
		return TextQuestionFragment.createFragment(index);
	}
}
