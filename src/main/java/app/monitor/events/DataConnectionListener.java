package app.monitor.events;

/*
    * Notifies when the data connection changes
    */
public interface DataConnectionListener {
    /**
     * Monitors shown here pass the call state read when the event is delivered.
     */
    public void onDataConnectionChanged(int state, int networkType, int callState);
}
