package app.calltask;

/**
 * A logged step of an automatic call: when it happened and the ticket of the call.
 */
public class LogEvent {

    public enum EventType {
        APC_INVOKE_CALL_START,
        APC_INVOKE_CALL_END
    }

    private final EventType type;
    private final long timestamp;
    private final CallTicket ticket;

    public LogEvent(EventType type, long timestamp, CallTicket ticket) {
        this.type = type;
        this.timestamp = timestamp;
        this.ticket = ticket;
    }

    /**
     * "TYPE ts=... ticket=KIND/taskId/taskInitTs", the ticket as "none" without one.
     */
    @Override
    public String toString() {
        String ticketText = ticket == null ? "none" : ticket.type + "/" + ticket.taskId + "/" + ticket.taskInitTs;
        return type + " ts=" + timestamp + " ticket=" + ticketText;
    }
}
