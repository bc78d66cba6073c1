package com.ixvoza.questionnaireLib.model;

/**
 * A parsed questionnaire: its id, base data and questions.
 */
public class Questionnaire {
	private long id;
	/** Used when the questionnaire has no "bd": no stepping back, start id 0, no version. */
	private BaseData baseData = new BaseData(false, 0L, -1);
	private QuestionList questions = new QuestionList();

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public BaseData getBaseData() {
		return baseData;
	}

	public void setBaseData(BaseData baseData) {
		this.baseData = baseData;
	}

	public QuestionList getQuestions() {
		return questions;
	}

	public void setQuestions(QuestionList questions) {
		this.questions = questions;
	}
}
