package com.ixvoza.questionnaireLib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * A storage for the survey relevant settings. Only a package private access to
 * the methods to set and get preferences is possible.
 * 
 *
 */
class SurveyPreferences {

	/** underlying shared preferences */
	private SharedPreferences prefs;

	/**
	 * Create the preferences object.
	 * 
	 * @param context
	 *            A context which is needed to get and store the values.
	 */
	SurveyPreferences(Context context) {
		// Every survey key lives in this one private preferences file.
		prefs = context.getSharedPreferences("vf_survey_prefs",
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns the Boolean stored in preferences with the key "key" or "value"
	 * when no such value is stored
	 * 
	 * @param key
	 *            The key with which the boolean is stored
	 * @param value
	 *            This value is returned if no Boolean is stored with this key
	 * @return The boolean stored with key or the given value if the key was not
	 *         found
	 */
	private boolean getBooleanPref(String key, boolean value) {
		return prefs.getBoolean(key, value);
	}

	/**
	 * Returns the String stored in preferences with the key "key" or "value"
	 * when no such value is stored
	 * 
	 * @param key
	 *            The key with which the String is stored
	 * @param value
	 *            This value is returned if no String is stored with this key
	 * @return The String stored with key or the given value if the key was not
	 *         found
	 */
	private String getStringPref(String key, String value) {
		return prefs.getString(key, value);
	}

	/**
	 * Saves a boolean in the preferences with the key "key"
	 * 
	 * @param key
	 *            The key with which the boolean is stored
	 * @param value
	 *            This value is stored with this key
	 */
	private void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously and returns only after the write finishes, so values are on
		// disk before Surveys notifies its listener.
		editor.commit();
	}

	/**
	 * Saves a String in the preferences with the key "key"
	 * 
	 * @param key
	 *            The key with which the String is stored
	 * @param value
	 *            This value is stored with this key
	 */
	private void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	// ================getters/setters===========================

	/**
	 * @return The stored survey content or an empty string if no value was
	 *         stored
	 */
	String getSurveyContent() {
		return getStringPref("SURVEY_CONTENT", "");
	}

	/**
	 * @return The stored result notification or an empty string if no value was
	 *         stored
	 */
	String getResultContent() {
		// Result content is stored Base64 encoded. A missing key yields "", which decodes to "".
		// Example: a stored "e30=" decodes to "{}".
		return new String(Base64.decode(getStringPref(
				"SURVEY_NOTIFICATION_CONTENT", "").getBytes(), Base64.NO_WRAP));
	}

	/**
	 * @return The stored task id or an empty string if no value was stored
	 */
	String getTaskId() {
		return getStringPref("SURVEY_TASK_ID", "");
	}

	/**
	 * @return <code>true</code> if the survey setting is enabled
	 */
	boolean isSurveyEnabled() {
		// Notifications count as enabled until setSurveyEnabled has been called.
		return getBooleanPref("SURVEY_ENABLED", true);
	}

	void setSurveyEnabled(boolean enable) {
		putBoolean("SURVEY_ENABLED", enable);
	}

	void setSurveyContent(String content) {
		putString("SURVEY_CONTENT", content);
	}

	void setResultContent(String content) {
		// NO_WRAP keeps the encoded value on one line; getResultContent decodes with the same
		// flag. Both sides use the platform default charset.
		String encodedContent = new String(Base64.encode(content.getBytes(), Base64.NO_WRAP));
		putString("SURVEY_NOTIFICATION_CONTENT", encodedContent);
	}

	void setTaskId(String id) {
		putString("SURVEY_TASK_ID", id);
	}
}
