package com.ixvoza.questionnaireLib.instantfeedback;

import com.ixvoza.questionnaireLib.model.QuestionnaireModel;
import com.ixvoza.questionnaireLib.util.QuestionnaireParser;
import com.ixvoza.questionnaireLib.util.exception.QuestionnaireParsingFailedException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What an instant-feedback sheet asks: the questionnaire JSON and the definition of the task that
 * triggered it. Kept as text so it can travel in the fragment arguments.
 */
public class InstantFeedbackModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String questionnaireContent;
    private final String taskDefinition;

    public InstantFeedbackModel(String questionnaireContent, String taskDefinition) {
        this.questionnaireContent = questionnaireContent;
        this.taskDefinition = taskDefinition;
    }

    /**
     * Parses the questionnaire; content that is not a valid questionnaire throws
     * IllegalArgumentException.
     */
    public QuestionnaireModel provideQuestionnaireModel() {
        try {
            return new QuestionnaireModel(QuestionnaireParser.parseQuestionnaire(new JSONObject(questionnaireContent)));
        } catch (JSONException | QuestionnaireParsingFailedException e) {
            throw new IllegalArgumentException("Invalid instant feedback questionnaire", e);
        }
    }

    public JSONObject provideTaskDefinition() throws JSONException {
        return new JSONObject(taskDefinition);
    }
}
