/*
 * Record of one remote task with its id, maximum age in seconds, last processing time, source,
 * received timestamp and campaign id. Only lastTimeProcessed can change after construction.
 * Equality and hashCode use taskId alone, and RemoteTaskParser and RemoteTaskStore rely on that to
 * drop duplicates and find stored tasks. JsonCodec writes a task to a JSONObject and reads it back
 * under the keys id, maxAgeSec, lastProcessed, source, receivedTs and campaign. The mask
 * constructors and copy$default let callers supply only some fields.
 */
package remotetask;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import netinfo.StorageInfo;

public final class RemoteTask {
    public static final JsonCodec Companion = new JsonCodec(null);
    private long lastTimeProcessed;
    private final long maxAgeSec;
    private final TaskSource source;
    private final long taskId;
    private final long receivedTs;
    private final String campaignId;

    public static final class JsonCodec {
        private JsonCodec() {
        }

        public JsonCodec(DefaultConstructorMarker marker) {
            this();
        }

        public final RemoteTask fromJson(JSONObject json) throws JSONException {
            Intrinsics.checkNotNullParameter(json, "json");
            // Mask 63 sets all six bits, so every field takes its default; these defaults fill in
            // any key that is missing below.
            RemoteTask defaultTask = new RemoteTask(0, 0, 0, null, 0, null, 63, null);
            TaskSource[] taskSources = TaskSource.values();
            TaskSource taskSource2 = null;

            TaskSource taskSource1;
            // Scans the enum for a code equal to "source". json.getInt throws JSONException if
            // "source" is missing or not an int. When no code matches, taskSource1 is set to null
            // just before the loop ends.
            for(int i = 0;; ++i) {
                taskSource1 = taskSource2;
                if (i >= taskSources.length) {
                    break;
                }

                taskSource1 = taskSources[i];
                if (taskSource1.getCode() == json.getInt("source")) {
                    break;
                }
            }

            // An unmatched code falls back to UNKNOWN from the default task.
            if (taskSource1 == null) {
                taskSource1 = defaultTask.getSource();
            }
            // A missing receivedTs becomes the time at which defaultTask was built, not a stored
            // value.
            return new RemoteTask(json.optLong("id", defaultTask.getTaskId()), json.optLong("maxAgeSec", defaultTask.getMaxAgeSec()),
                    json.optLong("lastProcessed", defaultTask.getLastTimeProcessed()),
                    taskSource1,
                    json.optLong("receivedTs", defaultTask.getReceivedTs()),
                    json.optString("campaign", RemoteTask.getCampaignId(defaultTask)));
        }

        /**
         * Writes the keys fromJson reads, with the source stored as its code, so a round trip
         * keeps every field; the "campaign" key here differs from the "campaign_id" key that
         * RemoteTaskParser reads.
         */
        public final JSONObject toJson(RemoteTask task) throws JSONException {
            Intrinsics.checkNotNullParameter(task, "<this>");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", task.getTaskId());
            jsonObject.put("maxAgeSec", task.getMaxAgeSec());
            jsonObject.put("source", task.getSource().getCode());
            jsonObject.put("campaign", RemoteTask.getCampaignId(task));
            jsonObject.put("receivedTs", task.getReceivedTs());
            jsonObject.put("lastProcessed", task.getLastTimeProcessed());
            return jsonObject;
        }
    }

    public RemoteTask(long taskId, long maxAgeSec, long lastTimeProcessed) {
        // Mask 56 is 8+16+32, so the source becomes UNKNOWN, receivedTs the current time and the
        // campaign id "", which makes the null arguments harmless.
        this(taskId, maxAgeSec, lastTimeProcessed, null, 0L, null, 56, null);
    }

    public RemoteTask(long taskId, long maxAgeSec, long lastTimeProcessed, TaskSource source, long receivedTs, String campaignId) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(campaignId, "campaignId");
        this.taskId = taskId;
        this.maxAgeSec = maxAgeSec;
        this.lastTimeProcessed = lastTimeProcessed;
        this.source = source;
        this.receivedTs = receivedTs;
        this.campaignId = campaignId;
    }

    // Fills in the default for every argument whose bit is set in mask.
    public RemoteTask(long taskId, long maxAgeSec, long lastTimeProcessed, TaskSource source, long receivedTs, String campaignId, int mask, DefaultConstructorMarker marker) {
        // The defaults are: id -1, maxAgeSec 30, lastTimeProcessed 0, source UNKNOWN, receivedTs
        // the current time, campaignId "".
        this(((mask & 1) != 0) ? -1 : taskId,
                ((mask & 2) != 0) ? 30 : maxAgeSec,
                ((mask & 4) != 0) ? 0 : lastTimeProcessed,
                ((mask & 8) != 0) ? TaskSource.UNKNOWN : source,
                ((mask & 16) != 0) ? StorageInfo.getCurrentTimeMillis() : receivedTs,
                ((mask & 32) != 0) ? "" : campaignId);
    }

    public static final String getCampaignId(RemoteTask task) {
        return task.campaignId;
    }

    public final RemoteTask copy(long taskId, long maxAgeSec, long lastTimeProcessed, TaskSource source, long receivedTs, String campaignId) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(campaignId, "campaignId");
        return new RemoteTask(taskId, maxAgeSec, lastTimeProcessed, source, receivedTs, campaignId);
    }

    // Copies the task, keeping its own value for every argument whose bit is set in mask.
    public static RemoteTask copy$default(RemoteTask task, long taskId, long maxAgeSec, long lastTimeProcessed, TaskSource source, long receivedTs, String campaignId, int mask, Object marker) {
        // For example, mask 55 (1+2+4+16+32) keeps everything but the source, and mask 59
        // (1+2+8+16+32) keeps everything but lastTimeProcessed.
        return task.copy(((mask & 1) != 0) ? task.taskId : taskId,
                ((mask & 2) != 0) ? task.maxAgeSec : maxAgeSec,
                ((mask & 4) != 0) ? task.lastTimeProcessed : lastTimeProcessed,
                ((mask & 8) != 0) ? task.source : source,
                ((mask & 16) != 0) ? task.receivedTs : receivedTs,
                ((mask & 32) != 0) ? task.campaignId : campaignId);
    }

    public final String getTaskKey() {
        // A valid task with no campaign is keyed by its id, for example "7". Otherwise the key is
        // the campaign id cut to 64 characters, so an invalid task with no campaign gets "".
        return this.campaignId.length() == 0 && this.isValid() ? String.valueOf(this.taskId) : this.campaignId.substring(0, Math.min(this.campaignId.length(), 64));
    }

    public final long getLastTimeProcessed() {
        return this.lastTimeProcessed;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RemoteTask)) {
            return false;
        }
        // Only the id is compared, so two tasks with id 5 and different campaigns or ages are
        // equal; hashCode matches this.
        return this.taskId == ((RemoteTask) other).taskId;
    }

    public final long getMaxAgeSec() {
        return this.maxAgeSec;
    }

    public final long getReceivedTs() {
        return this.receivedTs;
    }

    public final TaskSource getSource() {
        return this.source;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(this.taskId).hashCode();
    }

    public final long getTaskId() {
        return this.taskId;
    }

    /**
     * The default ids -1 and 0 both count as invalid.
     */
    public final boolean isValid() {
        return this.taskId > 0L;
    }

    /**
     * Because equals ignores this field, changing it in place never changes a task's membership in
     * a list or set.
     */
    public final void setLastTimeProcessed(long data) {
        this.lastTimeProcessed = data;
    }

    @Override
    public String toString() {
        long taskId = this.taskId;
        long maxAgeSec = this.maxAgeSec;
        long lastTimeProcessed = this.lastTimeProcessed;
        TaskSource source = this.source;
        long receivedTs = this.receivedTs;
        String campaignId = this.campaignId;
        StringBuilder builder = new StringBuilder("RemoteTaskId(taskId=");
        builder.append(taskId);
        builder.append(", maxAgeSec=");
        builder.append(maxAgeSec);
        builder.append(", lastTimeProcessed=");
        builder.append(lastTimeProcessed);
        builder.append(", source=");
        builder.append(source);
        builder.append(", receivedTs=");
        builder.append(receivedTs);
        builder.append(", campaignId=");
        builder.append(campaignId);
        builder.append(")");
        return builder.toString();
    }
}
