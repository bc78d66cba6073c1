package com.ixvoza.questionnaireLib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvoza.questionnaireLib.model.Answer;
import com.ixvoza.questionnaireLib.model.Question;
import com.ixvoza.questionnaireLib.model.Questionnaire;
import com.ixvoza.questionnaireLib.model.QuestionnaireModel;
import com.ixvoza.questionnaireLib.model.RatingQuestion;
import com.ixvoza.questionnaireLib.model.SingleSelectQuestion;
import com.ixvoza.questionnaireLib.util.exception.QuestionnaireParsingFailedException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The questionnaire schema (version up to 2) as QuestionnaireParser reads it. */
public class QuestionnaireParserTest {

    private static final String QUESTIONS = "[{\"tp\":\"SingleSelectQuestion\",\"id\":1,\"ti\":\"Network\",\"tx\":\"How was it?\",\"ib\":true,"
            + "\"an\":[{\"tx\":\"Good\",\"nqid\":2},{\"tx\":\"Bad\",\"nqid\":null}]},"
            + "{\"tp\":\"ratingquestion\",\"id\":2,\"nqid\":null,\"ti\":\"Speed\",\"tx\":\"Rate it\",\"mdt\":true,"
            + "\"rt\":\"seekbar\",\"mi\":\"slow\",\"ma\":\"fast\",\"mav\":5,\"an\":[]}]";

    private static Questionnaire parse(String bd, String questions) throws Exception {
        return QuestionnaireParser.parseQuestionnaire(new JSONObject(
                "{\"qnn\":{\"id\":7," + (bd == null ? "" : "\"bd\":" + bd + ",") + "\"qu\":" + questions + "}}"));
    }

    private static void assertRefused(String json, String message) throws Exception {
        try {
            QuestionnaireParser.parseQuestionnaire(new JSONObject(json));
            fail("accepted " + json);
        } catch (QuestionnaireParsingFailedException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains(message));
        }
    }

    @Test
    public void versionsUpToTwo_andNoVersion_areRead_laterOnesRefused() throws Exception {
        Questionnaire v2 = parse("{\"sw\":1,\"v\":2,\"be\":true}", QUESTIONS);
        assertEquals(7, v2.getID());
        assertEquals(2, v2.getBaseData().getVersion());
        assertTrue(v2.getBaseData().isBackwardsEnabled());

        Questionnaire unversioned = parse("{\"sw\":1}", QUESTIONS);
        assertEquals(-1, unversioned.getBaseData().getVersion());
        assertFalse(unversioned.getBaseData().isBackwardsEnabled());

        assertRefused("{\"qnn\":{\"id\":7,\"bd\":{\"sw\":1,\"v\":3},\"qu\":" + QUESTIONS + "}}",
                "Cannot parse questionnaire version:3, available up to:2");
    }

    @Test
    public void branchingQuestion_continuesWithTheSelectedAnswersNextQuestion() throws Exception {
        QuestionnaireModel model = new QuestionnaireModel(parse("{\"sw\":1,\"v\":2}", QUESTIONS));
        SingleSelectQuestion first = (SingleSelectQuestion) model.getQuestions().findById(1);
        assertTrue(first.isBranch());
        Answer good = first.getAnswers().get(0);
        Answer bad = first.getAnswers().get(1);
        assertEquals(2, good.getNextQuestionId());
        assertEquals(Long.MIN_VALUE, bad.getNextQuestionId());

        // Nothing chosen: the sequence stops at the branch, which is not yet the last question.
        assertEquals(ids(1), ids(model.getCurrentQuestionSequence()));
        assertFalse(first.isLastQuestion());

        good.setSelected(true);
        assertEquals(ids(1, 2), ids(model.getCurrentQuestionSequence()));
        assertTrue(model.getQuestions().findById(2).isLastQuestion());

        good.setSelected(false);
        bad.setSelected(true);
        assertEquals(ids(1), ids(model.getCurrentQuestionSequence()));
        assertTrue(first.isLastQuestion());
    }

    @Test
    public void typeSpecificFields_areReadForTheirType() throws Exception {
        RatingQuestion rating = (RatingQuestion) parse("{\"sw\":1}", QUESTIONS).getQuestions().findById(2);

        assertEquals(RatingQuestion.RatingType.SEEKBAR, rating.getRatingType());
        assertEquals("slow", rating.getLabelMin());
        assertEquals("fast", rating.getLabelMax());
        assertEquals(5, rating.getMaxValue());
        assertTrue(rating.isMandatory());
    }

    @Test
    public void requiredFields_missing_refuseTheQuestionnaire() throws Exception {
        assertRefused("{\"survey\":{}}", "Questionnaire root element not existent");
        assertRefused("{\"qnn\":{\"bd\":{\"sw\":1},\"qu\":" + QUESTIONS + "}}", "id");
        assertRefused("{\"qnn\":{\"id\":7,\"bd\":{\"v\":2},\"qu\":" + QUESTIONS + "}}", "sw");
        assertRefused("{\"qnn\":{\"id\":7,\"bd\":{\"sw\":1}}}", "qu");
        assertRefused("{\"qnn\":{\"id\":7,\"qu\":[{\"tp\":\"TextQuestion\",\"id\":1,\"ti\":\"T\",\"tx\":\"Say\"}]}}", "an");
        assertRefused("{\"qnn\":{\"id\":7,\"qu\":[{\"tp\":\"TextQuestion\",\"id\":1,\"tx\":\"Say\",\"an\":[]}]}}", "ti");
    }

    private static List<Long> ids(long... ids) {
        List<Long> out = new ArrayList<>();
        for (long id : ids) {
            out.add(id);
        }
        return out;
    }

    private static List<Long> ids(List<Question> questions) {
        List<Long> out = new ArrayList<>();
        for (Question q : questions) {
            out.add(q.getId());
        }
        return out;
    }
}
