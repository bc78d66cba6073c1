/*
 * Persists the ticket of the last automated call in preferences under three keys, and saving null
 * removes all three. loadTicket returns null if any key is missing, because each read defaults to
 * -1. The type is stored as its enum ordinal and is restored through TicketType.values().
 */
package app.calltask;

import app.store.AppPrefs;
import app.store.PrefsEditor;

public class CallTicket {

    public TicketType type = TicketType.MANUAL;
    public long taskId = 0;
    public long taskInitTs = 0;

    public static CallTicket loadTicket() {

        int _type = AppPrefs.getInt2("CALL_TICKET_TYPE", -1);
        long _taskId = AppPrefs.getLong2("CALL_TICKET_TASK_ID", -1);
        long _taskInitTs = AppPrefs.getLong2("CALL_TICKET_TASK_INIT", -1);

        if (_type == -1 || _taskId == -1 || _taskInitTs == -1)
            return null;

        CallTicket ticket = new CallTicket();
        ticket.type = TicketType.values()[_type];
        ticket.taskId = _taskId;
        ticket.taskInitTs = _taskInitTs;

        return ticket;
    }

    public static void saveTicket(CallTicket ticket) {
        PrefsEditor store = new PrefsEditor();
        if (ticket != null) {
            store.putInt("CALL_TICKET_TYPE", ticket.type.ordinal());
            store.putLong("CALL_TICKET_TASK_ID", ticket.taskId);
            store.putLong("CALL_TICKET_TASK_INIT", ticket.taskInitTs);
        } else {
            store.remove("CALL_TICKET_TASK_ID");
            store.remove("CALL_TICKET_TYPE");
            store.remove("CALL_TICKET_TASK_INIT");
        }
        store.apply();
    }

    public enum TicketType {
        MANUAL, AUTOMATIC
    }
}
