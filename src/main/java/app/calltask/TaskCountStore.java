/*
 * Keeps attempt, success and failure counters per task in preferences. Task ids are kept in one
 * "|"-separated string under the key-set key, so clear can find and remove every per-task key.
 * recordCount adds the task id, stores the task's type code and increments one counter, reading
 * current values through AppPrefs and writing through the shared PrefsEditor.
 */
package app.calltask;

import java.util.ArrayList;
import java.util.List;

import app.store.AppPrefs;
import app.store.PrefsEditor;
import com.tm.monitoring.RoMonitor;

public class TaskCountStore {

    private String keySetKey = "KEY_CNT_KEYSET";
    private String typePrefix = "CNT_TYPE_";
    private String successPrefix = "CNT_SUCCESS_";
    private String attemptPrefix = "CNT_ATTEMPT_";
    private String failPrefix = "CNT_FAIL_";

    private PrefsEditor store;

    TaskCountStore() {
        store = new PrefsEditor();
    }

    public enum CountType {
        ATTEMPT, SUCCESS, FAIL
    }

    /**
     * "12|34" yields [12, 34], "12" yields [12], and an empty string yields an empty list. Tokens
     * that fail to parse are logged and skipped, so one bad entry does not drop the others.
     */
    private List loadTaskIds() {
        String str = AppPrefs.getStringOr(keySetKey, "");
        List<Long> out = new ArrayList<>();
        if (str.length() > 0) {
            if (str.contains("|")) {
                String[] ids = str.split("\\|");
                for (String token : ids) {
                    try {
                        long id = Long.parseLong(token);
                        out.add(id);
                    } catch (NumberFormatException nfe) {
                        RoMonitor.logException(nfe);
                    }
                }
            } else {
                try {
                    long id = Long.parseLong(str);
                    out.add(id);
                } catch (NumberFormatException nfe) {
                    RoMonitor.logException(nfe);
                }
            }
        }
        return out;
    }

    /**
     * Writes only when the id is new, so repeated counts for the same task keep one entry.
     */
    private void addTaskId(long id) {
        List<Long> out = loadTaskIds();
        if (!out.contains(id)) {
            out.add(id);
            saveTaskIds(out);
        }
    }

    /**
     * An empty or null list returns without writing, so this never clears the stored string; clear
     * does that. Example: [12, 34] becomes "12|34".
     */
    private void saveTaskIds(List<Long> keys) {
        String concatenated = "";
        if (keys == null || keys.isEmpty())
            return;

        for (int i = 0; i < keys.size(); ++i) {
            if (i == 0)
                concatenated = String.valueOf(keys.get(i));
            else
                concatenated = concatenated + "|" + String.valueOf(keys.get(i));
        }

        store.putString(keySetKey, concatenated);
        store.apply();
    }

    void clear() {
        List<Long> out = loadTaskIds();
        if (out == null || out.isEmpty())
            return;
        for (long taskId : out) {
            store.remove(typePrefix + taskId);
            store.remove(successPrefix + taskId);
            store.remove(attemptPrefix + taskId);
            store.remove(failPrefix + taskId);
        }

        store.remove(keySetKey);
        store.apply();
    }

    /**
     * A null task is ignored. Example: the first SUCCESS for task 7 sets CNT_SUCCESS_7 to 1 and
     * CNT_TYPE_7 to the task's type code. Every call rewrites the type code.
     */
    void recordCount(AutoTestTask task, CountType ct) {
        if (task == null)
            return;
        addTaskId(task.id);
        String taskIdKey = String.valueOf(task.id);
        store.putInt(typePrefix + taskIdKey, task.getType().getCode());
        if (ct == CountType.SUCCESS) {
            int success = AppPrefs.getInt2(successPrefix + taskIdKey, 0);
            success++;
            store.putInt(successPrefix + taskIdKey, success);
        }
        if (ct == CountType.ATTEMPT) {
            int success = AppPrefs.getInt2(attemptPrefix + taskIdKey, 0);
            success++;
            store.putInt(attemptPrefix + taskIdKey, success);
        }
        if (ct == CountType.FAIL) {
            int success = AppPrefs.getInt2(failPrefix + taskIdKey, 0);
            success++;
            store.putInt(failPrefix + taskIdKey, success);
        }
        store.apply();
    }
}
