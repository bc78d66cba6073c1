package app.network;

/**
 * One row of the SignalStrength table: when it was stored, the connection label code (1 mobile
 * GSM, 2 mobile LTE, 3 wifi GSM, 4 wifi LTE, 0 off), the signal level in dBm and how many seconds
 * were spent at that level.
 */
public final class SignalRecord {
    private final long timestamp;
    private final int id;
    private final int dbmValue;
    private final int count;

    public SignalRecord(long timestamp, int id, int dbmValue, int count) {
        this.timestamp = timestamp;
        this.id = id;
        this.dbmValue = dbmValue;
        this.count = count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getId() {
        return id;
    }

    public int getDbmValue() {
        return dbmValue;
    }

    public int getCount() {
        return count;
    }
}
