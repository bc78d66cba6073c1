package com.ixvoza.questionnaireLib.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The QuestionnaireModel class represents the data model of a
 * questionnaire. It contains the questionnaire attributes and the questions of
 * a questionnaire.
 * 
 * 
 */
public class QuestionnaireModel implements QuestionnaireModelCallbacks {

	/** model of the questionnaire */
    private Questionnaire questionnaire;

	/** model listeners */
    private final List listeners;

	/**
	 * Creates a questionnaire model for the given questionnaire.
	 */
    public QuestionnaireModel(Questionnaire questionnaire) {
        listeners = new ArrayList<>();
        this.questionnaire = questionnaire;
        // Every question gets this model as its callbacks, so notifyDataChanged reaches the
        // registered listeners. setQuestionnaire repeats this step.
        for (Question question : questionnaire.getQuestions()) {
            question.setCallbacks(this);
        }
    }

	/**
	 * Returns the question sequence as a list.
	 */
    public List<Question> getCurrentQuestionSequence() {
        long startId = questionnaire.getBaseData().getStartWithId();
        // The sequence starts at the question whose id matches the base data's start id.
        return questionnaire.getQuestions().flattenCurrentQuestionSequence(startId);
    }

	/**
	 * Returns the associated questionnaire model.
	 */
    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }

	/**
	 * Returns the list of all question node objects.
	 */
    public QuestionList getQuestions() {
        return questionnaire.getQuestions();
    }

	/**
	 * Returns the questionnaire answers as a JSON string.
	 */
	public String getResults() {
	    JSONObject answers = new JSONObject();
	    try {
			JSONObject qn = new JSONObject();
			qn.put("id", questionnaire.getID());
			JSONObject bd = new JSONObject();
			// The base data version is always written as 2.
			bd.put("v",2);
			qn.put("bd", bd);
			JSONArray qu = new JSONArray();
			List sequence = getCurrentQuestionSequence();
			for (int i=0; i<sequence.size(); i++) {
				Question q = (Question) sequence.get(i);
				JSONObject cur = new JSONObject();
				cur.put("id", q.getId());
				JSONArray an = new JSONArray();
				for (int k = 0; k < q.getAnswers().size(); k++) {
					Answer a = (Answer) q.getAnswers().get(k);
					JSONObject o = new JSONObject();
					// Select questions emit only their selected answers; all other types emit
					// every answer. For example, three options with one selected give a single
					// entry in "an".
					if (q instanceof SingleSelectQuestion || q instanceof MultiSelectQuestion) {
						if (a.isSelected()) {
							o.put("text", a.getText());
							an.put(o);
						}
					} else {
						o.put("text", a.getText());
						an.put(o);
					}
				}
				cur.put("an", an);
				qu.put(cur);
			}
			qn.put("qu", qu);
			answers.put("qnn", qn);
	
		} catch (JSONException e) {
			// After an exception, whatever was built so far is returned; if the error comes before
			// the final put, the output has no "qnn" key.
			e.printStackTrace();
		}

		return answers.toString();
	}

	/**
	 * Checks if the questionnaire model is valid.
	 */
	public boolean isModelValid() {
		// The model is valid only when some question carries the start id.
		if (questionnaire == null)
			return false;
		long id = questionnaire.getBaseData().getStartWithId();
		for (Question q : questionnaire.getQuestions())
			if (q.getId() == id) return true;
        return false;
	}

	/**
	 * Notifies all registered listeners about the data change.
	 */
	@Override
    public void onQuestionTreeChanged() {
        // An index loop calls each listener in registration order.
        for (int i = 0; i < listeners.size(); i++)
            ((QuestionnaireModelCallbacks) listeners.get(i)).onQuestionTreeChanged();
    }

	/**
	 * Registers a model listener.
	 */
    public void registerListener(QuestionnaireModelCallbacks listener) {
        listeners.add(listener);
    }

	/**
	 * Sets the associated questionnaire model.
	 */
    public void setQuestionnaire(Questionnaire questionnaire) {
        this.questionnaire = questionnaire;
        if (questionnaire != null) {
            for (Question question : questionnaire.getQuestions()) {
                question.setCallbacks(this);
            }
        }
    }

	/**
	 * Unregisters a model listener.
	 */
    public void unregisterListener(QuestionnaireModelCallbacks listener) {
        listeners.remove(listener);
    }
}
