package com.ixvoza.questionnaireLib.model;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A Question represents a question entry in the question data model.
 */
public abstract class Question implements QuestionNode {

	/**
	 * The capacity of 6 is only a sizing hint; the list grows as answers are added.
	 */
	private List answers = new ArrayList<>(/* initialCapacity */6);
	private boolean answered = false;
	private String bigImageURL = "";
	protected QuestionnaireModelCallbacks callbacks;
	private long id;
	private boolean mandatory = false;
	private long nextQuestionId;
	private String smallImageURL = "";
	private String text = "";
	private String title = "";

	@Override
	public Question findById(long findId) {
		// A single question matches only its own id; otherwise it returns null so the caller keeps
		// searching.
		return getId() == findId ? this : null;
	}

	@Override
	public long flattenCurrentQuestionSequence(ArrayList<Question> list) {
		// Appends itself and hands the next id back to the caller, which continues the sequence
		// from there.
		list.add(this);
		return nextQuestionId;
	}
    /**
     * Creates the fragment that displays this question.
     * 
     * @param index
     */
    public abstract Fragment createFragment(int index);

    /** Returns the list of possible answers for this question. */
    public List<Answer> getAnswers() {
        return answers;
    }

    /** Returns the URL of the (big) image attached to this question. */
    public String getBigImageURL() {
        return bigImageURL;
    }

    /**
     * Returns the callbacks used to manipulate this object's tree node
     * connections.
     */
    public QuestionnaireModelCallbacks getCallbacks() {
        return callbacks;
    }

    /** Returns the ID of the current question. */
    public long getId() {
        return id;
    }

    public long getNextQuestionId() {
        return nextQuestionId;
    }

    /** Returns the URL of the (small) image attached to this question. */
    public String getSmallImageURL() {
        return smallImageURL;
    }

    /** Returns the text of the question. */
    public String getText() {
        return text;
    }

    /** Returns the title of the question. */
    public String getTitle() {
        return title;
    }

    /** Returns <code>true</code> if this question has been answered. */
    public boolean isAnswered() {
        return answered;
    }

    /** Returns <code>true</code> if this question is the last question in the question sequence. */
    public boolean isLastQuestion() {
        // Long.MIN_VALUE marks the end of a sequence. nextQuestionId starts at 0, so a question
        // whose next id was never set does not count as last.
        return nextQuestionId == Long.MIN_VALUE;
    }

    /** Returns <code>true</code> if this question is a mandatory question. */
	public boolean isMandatory() {
        return mandatory;
	}

    /** Notifies the model callbacks about the underlying question tree node changes. */
    public void notifyDataChanged() {
        // callbacks is set by the QuestionnaireModel constructor; calling this before setCallbacks
        // throws NullPointerException.
        callbacks.onQuestionTreeChanged();
    }

    /** Sets the possible answers for this question. */
    public void setAnswers(List<Answer> answers) {
        // The list is kept as given, not copied, so getAnswers returns this same list and appends
        // through it change the question.
        this.answers = answers;
    }

    /** Sets the URL of the (big) image attached to this question. */
    public void setBigImageURL(String imageURL) {
        this.bigImageURL = imageURL;
    }

    /** Sets the callbacks used to manipulate this object's tree node connections. */
    public void setCallbacks(QuestionnaireModelCallbacks callbacks) {
        this.callbacks = callbacks;
    }

	/** Sets the ID of the current question. */
    public void setId(long id) {
        this.id = id;
    }

    /** Sets the <code>answered</code> status of this question. */
    public void setIsAnswered(boolean answered) {
        this.answered = answered;
    }

    /** Sets the mandatory status for this question. */
	public void setMandatory(boolean isMandatory) {
		this.mandatory = isMandatory;
	}

	/** Sets the ID of the next question in the question sequence. */
    public void setNextQuestionId(long nextId) {
        this.nextQuestionId = nextId;
    }

    /** Sets the URL of the (small) image attached to this question. */
    public void setSmallImageURL(String imageURL) {
        this.smallImageURL = imageURL;
    }

    /** Sets the text of the question. */
    public void setText(String text) {
        this.text = text;
    }

    /** Sets the title of the question. */
    public void setTitle(String title) {
        this.title = title;
    }
}
