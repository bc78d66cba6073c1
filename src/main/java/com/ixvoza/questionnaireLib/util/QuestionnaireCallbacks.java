package com.ixvoza.questionnaireLib.util;

/**
 * Tells the host application how a questionnaire ended.
 */
public interface QuestionnaireCallbacks {
    void onQuestionnaireFinished();

    /**
     * @param saveProgress whether the user chose to keep the survey for later
     */
    void onQuestionnaireCancel(boolean saveProgress);
}
