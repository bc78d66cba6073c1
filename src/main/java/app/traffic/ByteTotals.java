/*
 * Pairs received and transmitted counts and orders two pairs by their sum.
 */
package app.traffic;

public class ByteTotals {

    int rxCount;
    int txCount;

    boolean isLargerThan(ByteTotals other) {
        return rxCount + txCount > other.rxCount + other.txCount;
    }
}
