/*
 * Reads server JSON shaped like {"tasks": [{"id", "campaign_id", "max_age_seconds"}, ...]} into
 * RemoteTask lists. parseTask builds one task, parseTasks keeps only valid tasks seen for the
 * first time by id, and parseLandingZoneTasks re-labels the results as LANDING_ZONE. The JSON
 * carries no processing or received times, so each parsed task starts with lastTimeProcessed 0 and
 * receivedTs set to the parse time. RemoteTaskStore therefore treats a newly stored task as due at
 * once.
 */
package remotetask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class RemoteTaskParser {
    public static final RemoteTaskParser INSTANCE = new RemoteTaskParser();

    private RemoteTaskParser() {
    }

    public static final List<RemoteTask> parseLandingZoneTasks(JSONObject jsonObject) {
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        List<RemoteTask> parsedTasks = INSTANCE.parseTasks(jsonObject);
        ArrayList<RemoteTask> landingZoneTasks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parsedTasks, 10));
        for (RemoteTask task : parsedTasks) {
            // Mask 55 keeps every field of the parsed task and replaces only the source.
            landingZoneTasks.add(RemoteTask.copy$default(task, 0L, 0L, 0L, TaskSource.LANDING_ZONE, 0L, null, 55, null));
        }

        return landingZoneTasks;
    }

    public final List<RemoteTask> parseTasks(JSONObject jsonObject) {
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        // Insertion order is kept, and contains uses id-only equality, so the first occurrence of
        // an id wins.
        Collection parsedTasks = (Collection)(new ArrayList<Object>());
        if (jsonObject.has("tasks")) {
            JSONArray tasks = jsonObject.optJSONArray("tasks");
            if (tasks != null) {
                int i = 0;

                for(int length = tasks.length(); i < length; ++i) {
                    // optJSONObject yields null for entries that are not objects, which parseTask
                    // turns into an invalid task that the check below drops; for example ids [5,
                    // 0, 5, 9] give tasks 5 and 9.
                    RemoteTask parsedTask = this.parseTask(tasks.optJSONObject(i));
                    if (parsedTask.isValid() && !parsedTasks.contains(parsedTask)) {
                        parsedTasks.add(parsedTask);
                    }
                }
            }
        }

        return (List)parsedTasks;
    }

    public final RemoteTask parseTask(JSONObject jsonObject) {
        if (jsonObject == null) {
            // A null object gives the all-default task with id -1, which isValid rejects.
            return new RemoteTask(0L, 0L, 0L, null, 0L, null, 63, null);
        } else {
            long id = 0L;
            long maxAgeSec = 30L;
            String campaignId = "";
            if (jsonObject.has("id")) {
                id = jsonObject.optLong("id", 0L);
            }

            if (jsonObject.has("campaign_id")) {
                campaignId = jsonObject.optString("campaign_id", "");
                Intrinsics.checkNotNullExpressionValue(campaignId, "optString(...)");
            }

            if (jsonObject.has("max_age_seconds")) {
                maxAgeSec = jsonObject.optLong("max_age_seconds", 30L);
            }

           // Mask 28 (4+8+16) sets lastTimeProcessed 0, source UNKNOWN and receivedTs now, while
           // id, maxAgeSec and campaign come from the JSON; an id of 0 or less gives the invalid
           // default task instead.
           return id > (long)0
                  ? new RemoteTask(id, maxAgeSec, 0L, null, 0L, campaignId, 28, null)
                  : new RemoteTask(0L, 0L, 0L, null, 0L, null, 63, null);
        }
    }
}
