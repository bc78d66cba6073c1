package app.call.monitor;

/**
 * Two-part call type code: the first part is the direction (1 incoming, 2 outgoing), the second
 * adds 10 when the call never connected. The total is their sum, e.g. 12 for an outgoing call
 * that was not connected.
 */
public class CounterPair {

    private int first;
    private int second;

    public void setFirst(int first) {
        this.first = first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getTotal() {
        return first + second;
    }
}
