package com.ixvoza.questionnaireLib.model;

/**
 * An answer of a question: its text, whether it is selected and, for branching questions, the
 * question that follows it (Long.MIN_VALUE: none).
 */
public class Answer {
	private String text = "";
	private boolean selected = false;
	private long nextQuestionId = Long.MIN_VALUE;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public long getNextQuestionId() {
		return nextQuestionId;
	}

	public void setNextQuestionId(long nextQuestionId) {
		this.nextQuestionId = nextQuestionId;
	}
}
