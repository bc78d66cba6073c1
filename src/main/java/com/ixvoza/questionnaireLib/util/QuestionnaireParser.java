/*
 * Turns questionnaire JSON into model objects. parseQuestionnaire checks for the "qnn" root, reads
 * the id and optional base data "bd", and checks the schema version. parseQuestions then builds
 * each question from its "tp" type, sets the shared fields, then the type-specific fields and the
 * answers. Any JSONException aborts the whole parse as a QuestionnaireParsingFailedException. A
 * null next-question id is stored as Long.MIN_VALUE to mark the end of a path.
 */
package com.ixvoza.questionnaireLib.util;

import android.util.Log;

import com.ixvoza.questionnaireLib.model.Answer;
import com.ixvoza.questionnaireLib.model.BaseData;
import com.ixvoza.questionnaireLib.model.BaseQuestion;
import com.ixvoza.questionnaireLib.model.MultiSelectQuestion;
import com.ixvoza.questionnaireLib.model.Question;
import com.ixvoza.questionnaireLib.model.QuestionList;
import com.ixvoza.questionnaireLib.model.Questionnaire;
import com.ixvoza.questionnaireLib.model.RatingQuestion;
import com.ixvoza.questionnaireLib.model.SingleSelectQuestion;
import com.ixvoza.questionnaireLib.model.TextQuestion;
import com.ixvoza.questionnaireLib.util.exception.QuestionnaireParsingFailedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireParser {

    public static final int QNN_SCHEMA_VERSION = 2;

    /**
     * Accepts every version up to 2, including the -1 that parseBaseData uses when "v" is missing,
     * so 1 and -1 pass and 3 is rejected.
     */
    private static boolean isSupportedVersion(int version) {
        return version <= QNN_SCHEMA_VERSION;
    }

    /**
     * Each answer needs "tx"; "selected" and "nqid" are optional.
     */
    private static List parseAnswers(JSONArray answerArray) throws JSONException {
        List answers = new ArrayList();
        for (int i = 0; i < answerArray.length(); i++) {
            JSONObject answerData = answerArray.getJSONObject(i);
            Answer answer = new Answer();
            answer.setText(answerData.getString("tx"));
            if (answerData.has("selected")) {
                answer.setSelected(answerData.getBoolean("selected"));
            }
            // When "nqid" is absent, the answer keeps its default next id; an explicit JSON null
            // becomes Long.MIN_VALUE, which LongestPathCalculator skips as having no question.
            if (answerData.has("nqid")) {
                if (answerData.isNull("nqid")) {
                    answer.setNextQuestionId(Long.MIN_VALUE);
                } else {
                    answer.setNextQuestionId(answerData.getLong("nqid"));
                }
            }
            answers.add(answer);
        }
        return answers;
    }

    private static BaseData parseBaseData(JSONObject baseDataObject) throws JSONException {
        // "be" defaults to false, while "sw" is required and throws when missing.
        boolean canBeCancelled = baseDataObject.has("be") ? baseDataObject.getBoolean("be") : false;
        long timestamp = baseDataObject.getLong("sw");
        int version = -1;
        if (baseDataObject.has("v")) {
            version = baseDataObject.getInt("v");
        }
        return new BaseData(canBeCancelled, timestamp, version);
    }

    /**
     * The cast is only reached from parseQuestions after an instanceof BaseQuestion check.
     */
    private static Question parseCanBeCancelled(Question question, JSONObject questionData) throws JSONException {
        if (questionData.has("cbc")) {
            ((BaseQuestion) question).setCanBeCancelled(questionData.getBoolean("cbc"));
        }
        return question;
    }

    private static QuestionList parseQuestions(JSONArray questionArray) throws JSONException {
        QuestionList questions = new QuestionList();
        for (int i = 0; i < questionArray.length(); i++) {
            JSONObject questionData = questionArray.getJSONObject(i);
            Question question;
            // Type names match case-insensitively; an unknown type is logged and skipped instead
            // of failing the parse.
            String type = questionData.getString("tp");
            if (type.equalsIgnoreCase("TextQuestion")) {
                question = new TextQuestion();
            } else if (type.equalsIgnoreCase("RatingQuestion")) {
                question = new RatingQuestion();
            } else if (type.equalsIgnoreCase("MultiSelectQuestion")) {
                question = new MultiSelectQuestion();
            } else if (type.equalsIgnoreCase("SingleSelectQuestion")) {
                question = new SingleSelectQuestion();
            } else if (type.equalsIgnoreCase("BaseQuestion")) {
                question = new BaseQuestion();
            } else {
                question = null;
            }
            if (question != null) {
                question.setId(questionData.getLong("id"));
                // org.json's isNull is also true when the key is missing, so an absent "nqid" and
                // a JSON null both become Long.MIN_VALUE.
                if (questionData.isNull("nqid")) {
                    question.setNextQuestionId(Long.MIN_VALUE);
                } else {
                    question.setNextQuestionId(questionData.getLong("nqid"));
                }
                question.setTitle(questionData.getString("ti"));
                question.setText(questionData.getString("tx"));
                if (questionData.has("smi")) {
                    question.setSmallImageURL(questionData.getString("smi"));
                }
                if (questionData.has("bii")) {
                    question.setBigImageURL(questionData.getString("bii"));
                }
                if (questionData.has("mdt")) {
                    question.setMandatory(questionData.getBoolean("mdt"));
                }
                // The checks run in this order and only the first match applies its extra fields.
                if (question instanceof RatingQuestion) {
                    question = parseRatingQuestion(question, questionData);
                } else if (question instanceof BaseQuestion) {
                    question = parseCanBeCancelled(question, questionData);
                } else if (question instanceof SingleSelectQuestion) {
                    question = parseSingleSelectQuestion(question, questionData);
                }
                // "an" is required for every question type; if it is missing, the resulting
                // exception fails the whole questionnaire.
                question.setAnswers(parseAnswers(questionData.getJSONArray("an")));
                questions.add(question);
            } else {
                Log.e("QnnParser", "parse: invalid question type");
            }
        }
        return questions;
    }

    private static Question parseRatingQuestion(Question question, JSONObject questionData) throws JSONException {
        RatingQuestion ratingQuestion = (RatingQuestion) question;
        // The value is upper-cased before the enum lookup; an unknown name is reported as a
        // JSONException so parseQuestionnaire wraps it.
        RatingQuestion.RatingType ratingType;
        try {
            ratingType = RatingQuestion.RatingType.valueOf(questionData.getString("rt").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new JSONException("Unknown rating type: " + e.getMessage());
        }
        ratingQuestion.setRatingType(ratingType);
        // Both labels are required; the min and max values below are optional and keep their
        // defaults when absent.
        ratingQuestion.setLabelMin(questionData.getString("mi"));
        ratingQuestion.setLabelMax(questionData.getString("ma"));
        if (questionData.has("miv")) {
            ratingQuestion.setMinValue(questionData.getInt("miv"));
        }
        if (questionData.has("mav")) {
            ratingQuestion.setMaxValue(questionData.getInt("mav"));
        }
        return ratingQuestion;
    }

    private static Question parseSingleSelectQuestion(Question question, JSONObject questionData) throws JSONException {
        // "ib" marks the question as branching, which makes LongestPathCalculator follow each
        // answer's next id.
        if (questionData.has("ib")) {
            ((SingleSelectQuestion) question).setBranch(questionData.getBoolean("ib"));
        }
        return question;
    }

    public static Questionnaire parseQuestionnaire(JSONObject jsonFile) throws QuestionnaireParsingFailedException {
        Questionnaire questionnaire = new Questionnaire();
        // A missing root is reported before any other field is read.
        if (!jsonFile.has("qnn")) {
            throw new QuestionnaireParsingFailedException("Questionnaire root element not existent");
        }
        try {
            JSONObject qnnObj = jsonFile.getJSONObject("qnn");
            questionnaire.setID(qnnObj.getLong("id"));
            if (qnnObj.has("bd")) {
                questionnaire.setBaseData(parseBaseData(qnnObj.getJSONObject("bd")));
            }
            int version = questionnaire.getBaseData().getVersion();
            if (isSupportedVersion(version)) {
                questionnaire.setQuestions(parseQuestions(qnnObj.getJSONArray("qu")));
                return questionnaire;
            }
            // Versions above 2 end up here, and the message states the supported limit.
            throw new QuestionnaireParsingFailedException("Cannot parse questionnaire version:" + version + ", available up to:" + 2);
        } catch (JSONException e) {
            // Only the JSONException's message carries over into the parsing exception.
            throw new QuestionnaireParsingFailedException(e.getMessage());
        }
    }
}
