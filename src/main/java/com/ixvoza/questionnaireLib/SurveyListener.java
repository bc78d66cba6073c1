package com.ixvoza.questionnaireLib;

import com.ixvoza.questionnaireLib.model.QuestionnaireNotification;

/**
 * Told by Surveys when a new survey or the result of an answered survey arrives.
 */
public interface SurveyListener {
	void onSurveyAvailable(QuestionnaireNotification notification);

	void onSurveyResultsAvailable(QuestionnaireNotification result);
}
