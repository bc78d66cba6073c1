package com.ixvoza.questionnaireLib.model;

import java.util.Map;

/**
 * A QuestionnaireNotification is returned by the Surveys class and provides a 
 * notification content info for the app to show the corresponding notification 
 * to the user. There will be different QuestionnaireNotifications, at least 
 * one will notify of new available surveys and one will notify of results that
 * the user previously submitted through a survey.
 * 
 *
 */
public class QuestionnaireNotification {

	public static class Action {

		public enum Type {
			OPEN_URL("url"), // url notification action
			OPEN_APP("app"), // app notification action
			SEND_MAIL("mail"), // mail notification action
			/**
			 * NONE maps to "", so fromString("") also yields NONE by matching.
			 */
			NONE(""); // no notification action
			private String value;

			Type(String type) {
				value = type;
			}

			/**
			 * Matching ignores case, and null or unknown input gives NONE; for example, "URL"
			 * yields OPEN_URL and "sms" yields NONE.
			 */
			public static Type fromString(String type) {
				if (type != null) {
					for (Type b : Type.values()) {
						if (type.equalsIgnoreCase(b.value)) {
							return b;
						}
					}
				}
				return NONE;
			}
		}

		/** type of this notification action object */
		private Type type;

		/** target url, app-package or email address */
		private String target;

		/** element caption */
		private String caption;

		/**
		 * Create a new notification action
		 * 
		 * @param type
		 *            The type of the notification action
		 * @param target
		 *            The target of the notification action
		 * @param caption
		 *            The caption for the notification action
		 */
		public Action(Type type, String target, String caption) {
			this.type = type;
			this.target = target;
			this.caption = caption;
		}

		public String getCaption() {
			return caption;
		}

		public String getTarget() {
			return target;
		}

		public Type getType() {
			return type;
		}
	}

	/** type of this notification */
	private String type;

	/** ticker text */
	private String tickerText;

	/** title msg */
	private String title;

	/** content msg */
	private String content;

	/** map of notification actions */
	private Map actions;

	/** define if this notification will also cause a sound on the device */
	private boolean toneEnabled;

	/**
	 * Create a new survey msg
	 * 
	 * @param type
	 *            The type of the notification
	 * @param title
	 *            The title of the notification
	 * @param content
	 *            The content of the notification
	 * @param actions
	 *            The actions of the notification
	 */
	public QuestionnaireNotification(String type, String title, String content,
			Map<Integer, Action> actions) {
		// This constructor sets an empty ticker text and turns the tone off.
		this(type, "", title, content, actions, false);
	}

	public Map<Integer, Action> getActions() {
		// Actions are keyed by Integer, and the map is returned as it was stored.
		return actions;
	}

	public String getContent() {
		return content;
	}

	public String getTickerText() {
		return tickerText;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public boolean isToneEnabled() {
		return toneEnabled;
	}

	/**
	 * Create a new survey msg
	 * 
	 * @param type
	 *            The type of the notification
	 * @param tickerText
	 *            The ticker text notification
	 * @param title
	 *            The title of the notification
	 * @param content
	 *            The content of the notification
	 * @param actions
	 *            The actions of the notification
	 * @param tone
	 *            Define if tone is enabled
	 */
	public QuestionnaireNotification(String type, String tickerText, String title,
			String content, Map<Integer, Action> actions, boolean tone) {
		this.type = type;
		this.tickerText = tickerText;
		this.title = title;
		this.content = content;
		// The map is kept by reference, not copied.
		this.actions = actions;
		this.toneEnabled = tone;
	}
}
