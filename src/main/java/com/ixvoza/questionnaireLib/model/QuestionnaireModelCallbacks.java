package com.ixvoza.questionnaireLib.model;

/**
 * Notified when the question tree changes, e.g. when a branching answer selects another path.
 */
public interface QuestionnaireModelCallbacks {
	void onQuestionTreeChanged();
}
