/*
 * Mutable record of a type, a direction, an integer value and a timestamp. Equality uses only the
 * timestamp, type and direction, so two records that differ only in value are equal and have the
 * same hash code.
 */
package com.tm.monitoring;

public final class CDRData {
    public int type;
    public int direction;
    public int value;
    public long timestamp;

    public CDRData() {
    }

    public int getDirection() {
        return this.direction;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getType() {
        return this.type;
    }

    public int getValue() {
        return this.value;
    }

    public void setDirection(final int direction) {
        this.direction = direction;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final CDRData that = (CDRData) o;

        // value is left out here and in hashCode, which keeps the two methods consistent with each
        // other.
        return this.timestamp == that.timestamp
                && this.type == that.type
                && this.direction == that.direction;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into 32 bits by XORing its two halves, then mixes in type and
        // direction with 31. Example: timestamp 1, type 2, direction 3 gives 1, then 33, then
        // 1026.
        int result = (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = 31 * result + this.type;
        result = 31 * result + this.direction;
        return result;
    }

    @Override
    public String toString() {
        return "CDRData{" +
                "ts=" + this.timestamp +
                ", type=" + this.type +
                ", dir=" + this.direction +
                ", value=" + this.value +
                '}';
    }

    public CDRData(int type, int direction) {
        this.type = type;
        this.direction = direction;
    }

}
