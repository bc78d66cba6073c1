package com.ixvoza.questionnaireLib.util.exception;

/**
 * Thrown when questionnaire JSON cannot be parsed.
 */
public class QuestionnaireParsingFailedException extends Exception {
    public QuestionnaireParsingFailedException(String message) {
        super(message);
    }
}
