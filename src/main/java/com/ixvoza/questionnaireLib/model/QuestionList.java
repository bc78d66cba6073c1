package com.ixvoza.questionnaireLib.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * All questions of a questionnaire, in the order they were parsed.
 */
public class QuestionList implements Iterable<Question> {
	private final List<Question> questions = new ArrayList<>();

	public void add(Question question) {
		questions.add(question);
	}

	@Override
	public Iterator<Question> iterator() {
		return questions.iterator();
	}

	/**
	 * Returns the question with the given id, or null.
	 */
	public Question findById(long id) {
		for (Question question : questions) {
			Question found = question.findById(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Follows the questions from startId along their next ids (for branching questions the
	 * selected answer's) until the end marker, an unknown id or a question already in the
	 * sequence.
	 */
	public List<Question> flattenCurrentQuestionSequence(long startId) {
		ArrayList<Question> sequence = new ArrayList<>();
		long id = startId;
		while (id != Long.MIN_VALUE) {
			Question question = findById(id);
			if (question == null || sequence.contains(question)) {
				break;
			}
			id = question.flattenCurrentQuestionSequence(sequence);
		}
		return sequence;
	}
}
