package app.notification;

/**
 * Delete task ("delete_tasks"): which stored tasks to remove (type, name, id, time window and
 * state), on top of the common task fields.
 */
public final class DeleteRequest extends TaskConfigWrapper {
    private final String deleteType;
    private final String deleteName;
    private final String deleteId;
    private final long deleteStart;
    private final long deleteEnd;
    private final int deleteState;

    public DeleteRequest(String deleteType, String deleteName, String deleteId, long deleteStart, long deleteEnd, int deleteState, TaskConfigImpl base) {
        super(base);
        this.deleteType = deleteType;
        this.deleteName = deleteName;
        this.deleteId = deleteId;
        this.deleteStart = deleteStart;
        this.deleteEnd = deleteEnd;
        this.deleteState = deleteState;
    }
}
