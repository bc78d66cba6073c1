package com.ixvoza.questionnaireLib.util.exception;

/**
 * Thrown when a parsed questionnaire is not usable, e.g. no question has the start id.
 */
public class QuestionnaireInvalidException extends Exception {
    public QuestionnaireInvalidException(String message) {
        super(message);
    }
}
