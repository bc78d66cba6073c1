/*
 * Runs a rating flow that shows one question at a time. Each rating is stored as an answer on the
 * current question, and the index moves forward until a question reports that it is the last one.
 * At that point the view shows a thank-you and the results JSON, extended with the task definition
 * and event details, is submitted. The view is optional: attach sets it and detach clears it, and
 * every view call checks for null. Ratings therefore keep being recorded while detached, and a
 * reattached view resumes at the same question.
 */
package com.ixvoza.questionnaireLib.instantfeedback;

import android.util.Log;

import com.tm.monitoring.RoMonitor;
import com.ixvoza.questionnaireLib.model.Answer;
import com.ixvoza.questionnaireLib.model.Question;
import com.ixvoza.questionnaireLib.model.QuestionnaireModel;

import usage.SurveyReporter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <strong>controller</strong> is responsible for handling the user input
 * and synchronizing the data model and the view.
 *
 */
public final class InstantFeedbackController implements InstantFeedback.Controller {

    private InstantFeedback.View view;

    private QuestionnaireModel questionnaireModel;
    private List questionSequence;
    /**
     * Starts at 0 and indexes questionSequence, and only onRatingChanged moves it forward; it is
     * kept across detach and attach.
     */
    private int currentIndex;
    private final long eventId;
    private final InstantFeedbackModel model;

    public InstantFeedbackController(long eventId, InstantFeedbackModel model) {
        this.eventId = eventId;
        this.model = model;

        questionnaireModel = model.provideQuestionnaireModel();
        questionSequence = questionnaireModel.getCurrentQuestionSequence();
    }

    /**
     * Adds "task" at the top level, plus "event" and "eventId" under "qnn". If any JSON step
     * fails, the original string is returned, so the results are still submitted.
     */
    private String injectSpeedTestAndTaskDetails(String questionnaireResults) {
        try {
            JSONObject json = new JSONObject(questionnaireResults);
            json.put("task", model.provideTaskDefinition());

            JSONObject questionnaireJson = json.getJSONObject("qnn");
            questionnaireJson.put("event", "speedtest");
            questionnaireJson.put("eventId", eventId);

            return json.toString();
        } catch (JSONException e) {
            RoMonitor.logException(e);
            Log.e("InstantFeedback", "injectSpeedTestAndTaskDetails: ", e);
        }
        return questionnaireResults;
    }

    private void submitResults() {
        String results = questionnaireModel.getResults();
        results = injectSpeedTestAndTaskDetails(results);
        SurveyReporter.submitSurvey(results, "");
    }

    private void showCurrentQuestion() {
        Question currentQuestion = (Question) questionSequence.get(currentIndex);
        boolean firstQuestion = currentIndex == 0;

        if (view != null) {
            // The second argument is false only for the first question, at index 0.
            view.showQuestion(currentQuestion.getText(), !firstQuestion);
        }
    }

    private void recordAnswer(int answer) {
        Answer recordedAnswer = new Answer();
        recordedAnswer.setText(String.valueOf(answer));
        ((Question) questionSequence.get(currentIndex)).getAnswers().add(recordedAnswer);
    }

    private void updateProgress() {
        if (view != null) {
            // Progress counts from one, so index 0 of a four-question sequence shows 1 of 4.
            view.updateProgressIndicator(currentIndex + 1, questionSequence.size());
        }
    }

    @Override
    public void attach(InstantFeedback.View view) {
        this.view = view;
        view.show();

        // The sequence is flattened again from the model on each attach, replacing the one taken
        // in the constructor.
        questionSequence = questionnaireModel.getCurrentQuestionSequence();

        showCurrentQuestion();
        updateProgress();
    }

    @Override
    public void detach() {
        view = null;
    }

    @Override
    public void onRatingChanged(int rating) {
        recordAnswer(rating);
        // This check runs after the answer is recorded, so the final rating is part of the
        // submitted results.
        boolean isLastQuestion = ((Question) questionSequence.get(currentIndex)).isLastQuestion();
        if (!isLastQuestion) {
            currentIndex++;
            showCurrentQuestion();
            updateProgress();
        } else {
            if (view != null) {
                view.showThankYou();
                view.hideDelayed();
            }
            // Runs even with no view attached.
            submitResults();
        }
    }
}
