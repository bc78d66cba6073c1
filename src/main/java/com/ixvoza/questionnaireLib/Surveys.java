package com.ixvoza.questionnaireLib;

import android.content.Context;
import android.util.Log;

import com.tm.monitoring.RoMonitor;
import com.ixvoza.questionnaireLib.model.QuestionnaireNotification;
import com.ixvoza.questionnaireLib.util.QuestionnaireNotificationTransformer;
import com.ixvoza.questionnaireLib.util.QuestionnaireResultNotificationParser;

import org.json.JSONException;
import org.json.JSONObject;

import app.event.IxneBexEvent;
import app.notification.NotificationAction;
import ixnebex.IxneBexContext;

/**
 * The Surveys class can be used to interact with the Surveys SDK to receive
 * the status of current surveys. Initialization of the API is done with
 * 
 * Surveys.init(getApplicationContext(), new SurveyListener() {
 * 
 *     public void onSurveyAvailable(QuestionnaireNotification notification) {
 *         // handle the notification msg
 *     }
 *     public void onSurveyResultsAvailable(QuestionnaireNotification result) {
 *         // handle the survey results
 *     }
 * })
 * 
 * An instance of the implemented SurveyListener will be notified if either a
 * new survey is available or a survey result from a previously submitted
 * survey is available. In the onSurveyAvailable() 
 * method the SurveyNotification should be evaluated and a suitable Notification
 * should be prompted to the user. Further interaction with the Survey API
 * can be done through this class. With updateSurveyState(boolean)
 * one can store whether SurveyNotifications are enabled or disabled. In the
 * onSurveyResultsAvailable() method a QuestionnaireNotification is provided 
 * which includes data for a suitable result notification. There are no checks
 * done to see whether the user actually processed a prior survey so the app is
 * responsible for deciding if a result notification should be prompted to the
 * user or only stored for later use.
 * 
 *
 */
public class Surveys {

	public static final String TAG = "IxneBex.SURVEYS";

	/** instance of this class */
	private static Surveys instance;

	/** surveys call back listener */
	private SurveyListener listener;

	/** surveys preferences which will be stored and read */
	private SurveyPreferences preferences;

	/**
	 * private constructor, instances are created through init(...).
	 * 
	 * @param context
	 * @param listener
	 *            The provided SurveyListener to return survey availability and
	 *            results from previously answered surveys.
	 */
	private Surveys(Context context, SurveyListener listener) {
		this.listener = listener;

		// The application context is passed on so the preferences do not keep a reference to a
		// shorter-lived context.
		preferences = new SurveyPreferences(context.getApplicationContext());

		// this class has to subscribe to the MM SDK at least one time to save
		// new available surveys to the share preferences
		RoMonitor.getInstance().addListener(event -> handleNotification(event));
	}

	/**
	 * translates the notification data into a NotificationType
	 * 
	 * @param notification A IxneBexEvent object
	 */
	private static NotificationType getNotificationType(IxneBexEvent notification) {
		// Defaults to QUESTIONNAIRE: content counts as a result only when it has the "qnn_res" key
		// and lacks "qnn". Content that is not valid JSON is reported and is also treated as a
		// questionnaire.
		NotificationType type = NotificationType.QUESTIONNAIRE;
		try {
			JSONObject json = new JSONObject(notification.getEventContent());
			if (!json.has(NotificationType.QUESTIONNAIRE.value) &&
					json.has(NotificationType.QUESTIONNAIRE_RESULT.value)) {
				type = NotificationType.QUESTIONNAIRE_RESULT;
			}
		} catch (JSONException e) {
			IxneBexContext.reportException(e);
			Log.e(TAG, "getNotificationType: ", e);
		}
		return type;
	}

	/**
	 * Callback method of this class. Gets called by the MM SDK for incoming
	 * events. Filters the content and dispatches the notification regarding
	 * the specified type.
	 * 
	 * @param event
	 */
	private void handleNotification(IxneBexEvent event) {
		// Only NOTIFICATION events pass. A null action, or an OPEN_APP action with an empty
		// target, is taken as survey content; any other action is dropped.
		if (event == null || event.getActionType() != IxneBexEvent.ActionType.NOTIFICATION) return;
		NotificationAction notification = event.getAction();

		if (notification == null || 
			(notification.getActionType() == NotificationAction.NotificationTypes.OPEN_APP &&
			 notification.getAction().equals(""))) {

			dispatchNotification(event);
		}
	}

	/**
	 * translates the notification type into a QuestionnaireNotification,
	 * save the content from the notification request and report it to the
	 * listener
	 * 
	 * @param notification
	 *            A IxneBexEvent
	 */
	private void dispatchNotification(IxneBexEvent notification) {
		NotificationType type = getNotificationType(notification);
		switch (type) {
		case QUESTIONNAIRE:
			// Content and task id are stored before the listener runs, so a listener that calls
			// getSurveyContent or getTaskId already sees this survey.
			saveSurveyContent(notification.getEventContent(), notification.getTaskId());
			QuestionnaireNotificationTransformer transformer = 
				new QuestionnaireNotificationTransformer();
			QuestionnaireNotification res = transformer.transform(notification);
			listener.onSurveyAvailable(res);
			break;
		case QUESTIONNAIRE_RESULT:
			// The result is stored before the listener runs, so getResultNotification already
			// returns it inside the callback.
			saveResultNotification(notification.getEventContent());
			QuestionnaireResultNotificationParser parser =
				new QuestionnaireResultNotificationParser();
			QuestionnaireNotification result = parser.parse(notification.getEventContent());
			listener.onSurveyResultsAvailable(result);
			break;
		default:
			break;
		}
	}

	private void saveResultNotification(String content) {
		preferences.setResultContent(content);
	}

	/**
	 * Both values are always written together; clearSurveyContent relies on this to empty both at
	 * once.
	 */
	private void saveSurveyContent(String content, String taskId) {
		preferences.setSurveyContent(content);
		preferences.setTaskId(taskId);
	}

	/**
	 * Surveys is a singleton, thus the instance is returned here. To get the
	 * instance, the init(...)-method has to be called once.
	 * 
	 * @return Surveys-instance.
	 */
	public static Surveys getInstance() {
		// Returns null until init has been called.
		return instance;
	}

	/**
	 * Initialize this class as singleton and register the MM SDK event
	 * notification.
	 * 
	 * @param context
	 *
	 * @param listener
	 *            The provided SurveyListener to return survey availability and
	 *            results from previously answered surveys.
	 */
	public static void init(Context context, SurveyListener listener) {
		// Each call builds a new instance with its own mediator listener and replaces the previous
		// singleton.
		instance = new Surveys(context, listener);
	}

	/**
	 * Get the current active questionnaire which was save in the shared
	 * preferences
	 * 
	 * @return String The current questionnaire from shared preferences. If the
	 *         returned String is empty, then no active questionnaire was
	 *         available.
	 */
	public String getSurveyContent() {
		return preferences.getSurveyContent();
	}

	/**
	 * Get the current task id which was save in the shared preferences
	 * 
	 * @return String returns the task id
	 */
	public String getTaskId() {
		return preferences.getTaskId();
	}

	/**
	 * loads the last result notification which was received over
	 * the MM SDK and parses it
	 * 
	 * @return QuestionnaireNotification, or null if none was stored
	 */
	public QuestionnaireNotification getResultNotification() {
		String content = preferences.getResultContent();
		// An empty string is the marker for "none stored", both after clearResultNotification and
		// before anything was saved.
		if (content.length() > 0)
			return new QuestionnaireResultNotificationParser().parse(content);
		return null;
	}

	/**
	 * Clear the saved notification result
	 */
	public void clearResultNotification() {
		// The empty string is the marker that getResultNotification checks.
		preferences.setResultContent("");
	}

	/**
	 * @return <code>true</code> if the state of survey notifications is enabled
	 */
	public boolean areSurveyNotificationsEnabled() {
		return preferences.isSurveyEnabled();
	}

	/**
	 * Update the state of the survey notification
	 * 
	 * @param newState The new state as boolean
	 */
	public void updateSurveyState(boolean newState) {
		// The flag is only stored here; dispatchNotification does not read it, so events reach the
		// listener either way.
		preferences.setSurveyEnabled(newState);
	}

	/**
	 * Check if a survey was previously saved in the shared preferences from the
	 * MM SDK
	 * 
	 * @return <code>true</code> if a survey questionnaire is available
	 */
	public boolean isSurveyAvailable() {
		// Empty means no survey; clearSurveyContent writes an empty string.
		return getSurveyContent().length() > 0;
	}

	/**
	 * Clear the saved survey content
	 */
	public void clearSurveyContent() {
		saveSurveyContent("", "");
	}

	/**
	 * The NotificationType differs between questionnaire and questionnaire
	 * result notifications
	 * 
	 *
	 */
	enum NotificationType {
		/**
		 * Each value is the top-level JSON key that getNotificationType looks for in the event
		 * content.
		 */
		QUESTIONNAIRE("qnn"), QUESTIONNAIRE_RESULT("qnn_res");

		private String value;

		NotificationType(String type) {
			value = type;
		}
	}
}
