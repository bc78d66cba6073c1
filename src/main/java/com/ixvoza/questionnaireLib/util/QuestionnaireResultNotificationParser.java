/*
 * Parses a raw JSON string into a QuestionnaireNotification taken from its "qnn_val" object: the
 * type, title and content, plus actions keyed by their "idx". parse returns null when the string
 * is not valid JSON, lacks "qnn_val", or misses any required field. JSON errors are logged.
 */
package com.ixvoza.questionnaireLib.util;

import android.util.Log;

import com.ixvoza.questionnaireLib.model.QuestionnaireNotification;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireResultNotificationParser {

    private Map parseActions(JSONArray jsonActions) throws JSONException {
        Map actions = new HashMap(jsonActions.length());
        for (int i = 0; i < jsonActions.length(); i++) {
            JSONObject jsonAction = jsonActions.getJSONObject(i);
            QuestionnaireNotification.Action action = new QuestionnaireNotification.Action(
                    QuestionnaireNotification.Action.Type.fromString(jsonAction.getString("type")), jsonAction.getString("action"),
                    jsonAction.getString("caption"));
            // If two actions share an "idx", the later one replaces the earlier.
            actions.put(Integer.valueOf(jsonAction.getInt("idx")), action);
        }
        return actions;
    }

    private QuestionnaireNotification parseNotification(JSONObject jsonNotification) throws JSONException {
        String type = jsonNotification.getString("type");
        String title = jsonNotification.getString("title");
        String content = jsonNotification.getString("content");
        Map actions = parseActions(jsonNotification.getJSONArray("actions"));
        return new QuestionnaireNotification(type, title, content, actions);
    }

    public QuestionnaireNotification parse(String rawQuestionnaireResultNotification) {
        try {
            JSONObject jsonNotification = new JSONObject(rawQuestionnaireResultNotification);
            if (jsonNotification.has("qnn_val")) {
                return parseNotification(jsonNotification.getJSONObject("qnn_val"));
            }
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "parseNotification: ", e);
        }
        // Also reached without logging when "qnn_val" is absent.
        return null;
    }
}
