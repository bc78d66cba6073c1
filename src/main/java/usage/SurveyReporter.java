/*
 * Sends a survey answer as a Base64 QuestionaireTickets entry through the monitor's dump, adding
 * the stored task's JSON when one exists. It sends only while monitoring is active.
 */
package usage;

import android.util.Base64;

import com.tm.monitoring.RoMonitor;

import ixnebex.IxneBexException;

import org.json.JSONObject;

import app.notification.TaskConfig;

import app.usage2.MonitoringStatus;

public abstract class SurveyReporter {
    private static boolean containsKey(JSONObject jsonObject) {
        return jsonObject.has("qnn");
    }

    public static void submitSurvey(String surveyJson, String taskId) {
        if (MonitoringStatus.isMonitoringActive()) {
            try {
                JSONObject jsonObject = new JSONObject(surveyJson);
                // Answers without the qnn key raise an exception that the catch below logs, so
                // nothing is sent.
                if (!containsKey(jsonObject)) {
                    throw new IxneBexException("Missing key for survey result transmission!");
                }
                TaskConfig tagStore = RoMonitor.getConfiguration().loadSchedTask(taskId);
                if (tagStore != null) {
                    jsonObject.put("task", tagStore.getJsonData());
                }
                StringBuilder sb = new StringBuilder();
                sb.append("QuestionaireTickets{");
                // Flag 2 is Base64.NO_WRAP, which keeps the encoded text on one line. The bytes
                // use the platform default charset.
                sb.append(new String(Base64.encode(jsonObject.toString().getBytes(), 2)));
                sb.append("}");
                RoMonitor.getInstance().buildDump(sb);
            } catch (Exception e) {
                RoMonitor.logException(e);
            }
        }
    }
}
