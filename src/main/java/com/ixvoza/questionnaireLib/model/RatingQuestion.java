package com.ixvoza.questionnaireLib.model;

import androidx.fragment.app.Fragment;

import com.ixvoza.questionnaireLib.ui.RatingBarRatingQuestionFragment;
import com.ixvoza.questionnaireLib.ui.SeekBarRatingQuestionFragment;

/**
 * A question answered with a number between a minimum and a maximum, shown as a rating bar or a
 * seek bar with a label at each end. The value is kept as the first answer's text.
 */
public class RatingQuestion extends Question {

	public enum RatingType {
		RATINGBAR, SEEKBAR
	}

	private RatingType ratingType = RatingType.RATINGBAR;
	private String labelMin = "";
	private String labelMax = "";
	private int minValue = 0;
	private int maxValue = 10;

	public RatingType getRatingType() {
		return ratingType;
	}

	public void setRatingType(RatingType ratingType) {
		this.ratingType = ratingType;
	}

	public String getLabelMin() {
		return labelMin;
	}

	public void setLabelMin(String labelMin) {
		this.labelMin = labelMin;
	}

	public String getLabelMax() {
		return labelMax;
	}

	public void setLabelMax(String labelMax) {
		this.labelMax = labelMax;
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	@Override
	public Fragment createFragment(int index) {
		if (ratingType == RatingType.SEEKBAR) {
			return SeekBarRatingQuestionFragment.createFragment(index);
		}
		return RatingBarRatingQuestionFragment.createFragment(index);
	}
}
