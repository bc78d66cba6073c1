/*
 * Packs a message number and a send-attempt count into one int and back. The count takes the low 8
 * bits and the number sits above it. For example, number 3 with 2 attempts packs to 3<<8 | 2 =
 * 770. unpack(770) reads 770 & 255 = 2 and (770 >> 8) & 65535 = 3. The counter is capped at 255 so
 * it never spills into the number's bits. unpack keeps only 16 bits of the number.
 */
package diag.report;

/**
 * Contains message tx flags
 */
public final class TxFlags {

    private int messageNumber;
    private int txAttempted;

    public static final Companion companion = new Companion(null);

    public TxFlags(int i, int i2) {
        this.messageNumber = i;
        this.txAttempted = i2;
    }

    public final int pack() {
        // txAttempted is not masked here, so correct packing relies on it staying within 0..255.
        return this.txAttempted | (this.messageNumber << 8);
    }

    public TxFlags(int i, int i2, int i3, kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 0 of i3 replaces i with 0 and bit 1 replaces i2 with 0, so a mask of 3 gives a
        // zeroed instance.
        this((i3 & 1) != 0 ? 0 : i, (i3 & 2) != 0 ? 0 : i2);
    }

    public static final class Companion {

        private Companion() {
        }

        public final TxFlags unpack(int i) {
            TxFlags txFlags = new TxFlags(0, 0, 3, null);
            txFlags.setTxAttempted(i & 255);
            // Bits above 24 of the packed value are dropped.
            txFlags.setMessageNumber((i >> 8) & 65535);
            return txFlags;
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final TxFlags fromRaw(int i) {
        return companion.unpack(i);
    }

    public final int getMessageNumber() {
        return this.messageNumber;
    }

    public final int getTxAttempted() {
        return this.txAttempted;
    }

    public final void setMessageNumber(int i) {
        this.messageNumber = i;
    }

    public final void setTxAttempted(int i) {
        this.txAttempted = i;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof TxFlags) {
                TxFlags txFlags = (TxFlags) obj;
                return this.messageNumber == txFlags.messageNumber && this.txAttempted == txFlags.txAttempted;
            }
            return false;
        }
        return true;
    }

    /**
     * Increments the attempt counter (capped at 255) and returns its previous value
     */
    public final int incrementTxAttempted() {
        // At 255 the value stays 255 and 255 is returned. From 254 it becomes 255 and 254 is
        // returned.
        int i = this.txAttempted;
        if (i < 255) {
            this.txAttempted = i + 1;
        }
        return i;
    }

    @Override
    public int hashCode() {
        // This combines the same two fields that equals compares, so equal instances hash alike.
        return (this.messageNumber * 31) + this.txAttempted;
    }

    @Override
    public String toString() {
        return "TxFlags(messageNumber=" + this.messageNumber + ", txAttempted=" + this.txAttempted + ')';
    }

    public TxFlags() {
        this(0, 0, 3, null);
    }
}
