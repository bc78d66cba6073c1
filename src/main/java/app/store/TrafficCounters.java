/*
 * Mutable holder of four transaction counters: a sequence number kept within 16 bits, and success,
 * failure and drop counts that are not masked. TrafficStatsStore fills an instance from
 * preferences and saves its values back.
 */
package app.store;

public final class TrafficCounters {

    private int txNumber;
    private int txSuccess;
    private int txFailed;
    private int txDropped;
    // the transaction number wraps at 16 bits
    private final int mask;

    /**
     * txNumber is stored as given and masked only when read, so a loaded 70000 reads back as 4464.
     */
    public TrafficCounters(int txNumber, int txSuccess, int txFailed, int txDropped) {
        this.txSuccess = txSuccess;
        this.txFailed = txFailed;
        this.txDropped = txDropped;
        this.mask = 0xFFFF;
        this.txNumber = txNumber;
    }

    public final void setTxDropped(int i) {
        this.txDropped = i;
    }

    public final void setTxFailed(int i) {
        this.txFailed = i;
    }

    public final void setTxSuccess(int i) {
        this.txSuccess = i;
    }

    public final int getTxSuccess() {
        return this.txSuccess;
    }

    public final int getTxDropped() {
        return this.txDropped;
    }

    public final int getTxFailed() {
        return this.txFailed;
    }

    /**
     * Returns the old value; these three counts are not masked and follow plain int overflow.
     */
    public final int getAndIncrementTxSuccess() {
        return this.txSuccess++;
    }

    public final int getAndIncrementTxDropped() {
        return this.txDropped++;
    }

    public final int getAndIncrementTxFailed() {
        return this.txFailed++;
    }

    public final void setTxNumber(int i) {
        this.txNumber = i & this.mask;
    }

    public final int getTxNumber() {
        return this.txNumber & this.mask;
    }

    /**
     * At 65535 this returns 65535 and stores 65536 & 0xFFFF, which is 0.
     */
    public final int getAndIncrementTxNumber() {
        int current = getTxNumber();
        setTxNumber(current + 1);
        return current;
    }
}
