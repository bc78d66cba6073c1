/*
 * Measures how deep the questionnaire's question graph goes from a start question. The constructor
 * wraps each question in a QuestionNode keyed by id. getLongestPath then walks successors through
 * the shared frontier queue, raising each successor's depth to its parent's depth plus one, and
 * records the largest depth it reaches. getMax returns that value, so call it after
 * getLongestPath. Depths stay on the nodes between calls.
 */
package com.ixvoza.questionnaireLib.util;

import com.ixvoza.questionnaireLib.model.Answer;
import com.ixvoza.questionnaireLib.model.Question;
import com.ixvoza.questionnaireLib.model.QuestionList;
import com.ixvoza.questionnaireLib.model.SingleSelectQuestion;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import androidx.collection.LongSparseArray;

public class LongestPathCalculator {

    /**
     * Maps question id to its QuestionNode; ids that are not here count as the end of a path.
     */
    private final LongSparseArray nodes = new LongSparseArray();

    /**
     * Shared by all recursive calls: each call appends its successors and then drains the queue,
     * so inner calls empty it before outer loops check it again.
     */
    private final LinkedList frontier = new LinkedList();

    /**
     * Depth counted in edges from the start question, which stays at depth 0; a chain of three
     * questions gives 2.
     */
    private int longestPath = 0;

    public LongestPathCalculator(QuestionList questions) {
        for (Question question : questions) {
            this.nodes.put(question.getId(), new QuestionNode(question));
        }
    }

    // Pushes the depth of the given question on to its successors and walks them in queue order
    public void getLongestPath(long nodeId) {
        // The start id must belong to a question passed to the constructor.
        QuestionNode questionNode = (QuestionNode) this.nodes.get(nodeId);
        Set nextNodeIds = questionNode.getNextQuestionIds();
        // QuestionNode does not override equals, so this set holds each node only once: two
        // answers leading to the same question queue it once.
        Set nextQuestions = new HashSet();
        for (Long nextNodeId : (Set<Long>) nextNodeIds) {
            QuestionNode nextNode = (QuestionNode) this.nodes.get(nextNodeId.longValue());
            // An id without a question (the Long.MIN_VALUE end marker of a branch answer) ends
            // that path.
            if (nextNode == null) {
                continue;
            }
            // Only deepens. With a parent at depth 2, a child at depth 1 becomes 3, while a child
            // already at 5 keeps 5 because a longer path to it is already known.
            if (nextNode.getDepth() <= questionNode.getDepth()) {
                nextNode.setDepth(questionNode.getDepth() + 1);
            }
            nextQuestions.add(nextNode);
        }
        this.frontier.addAll(this.frontier.size(), nextQuestions);
        // A node's depth counts here only once the node itself is processed, so leaves reached
        // last still raise the maximum.
        if (questionNode.getDepth() > this.longestPath) {
            this.longestPath = questionNode.getDepth();
        }
        while (!this.frontier.isEmpty()) {
            getLongestPath(((QuestionNode) this.frontier.poll()).getQuestion().getId());
        }
    }

    public int getMax() {
        return this.longestPath;
    }

    private class QuestionNode {

        Question question;

        int depth = 0;

        QuestionNode(Question question) {
            this.question = question;
        }

        int getDepth() {
            return this.depth;
        }

        /**
         * For a branching single-select question, the ids come from every answer; for any other
         * question, only its own next id is used, unless that id is the end marker.
         */
        HashSet getNextQuestionIds() {
            HashSet nextQuestions = new HashSet(6);
            if ((this.question instanceof SingleSelectQuestion) && ((SingleSelectQuestion) this.question).isBranch()) {
                // Branch answers add their next id unfiltered, so an answer with a null next id
                // adds Long.MIN_VALUE here; getLongestPath skips it.
                for (Answer answer : this.question.getAnswers()) {
                    nextQuestions.add(Long.valueOf(answer.getNextQuestionId()));
                }
            } else if (this.question.getNextQuestionId() != Long.MIN_VALUE) {
                nextQuestions.add(Long.valueOf(this.question.getNextQuestionId()));
            }
            return nextQuestions;
        }

        Question getQuestion() {
            return this.question;
        }

        void setDepth(int newDepth) {
            this.depth = newDepth;
        }
    }
}
