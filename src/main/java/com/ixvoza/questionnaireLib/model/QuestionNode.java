package com.ixvoza.questionnaireLib.model;

import java.util.ArrayList;

/**
 * A node of the question tree.
 */
public interface QuestionNode {

	/**
	 * Returns the question with the given id in this node, or null.
	 */
	Question findById(long id);

	/**
	 * Appends this node's questions of the current sequence to list and returns the id of the
	 * question that follows (Long.MIN_VALUE at the end).
	 */
	long flattenCurrentQuestionSequence(ArrayList<Question> list);
}
