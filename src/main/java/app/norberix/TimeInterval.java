/*
 * Holds two times with the smaller as start, so duration is never negative: (160, 100) stores 100
 * and 160, giving a duration of 60.
 */
package app.norberix;

public class TimeInterval {
    long start;
    long end;

    TimeInterval(long first, long second) {
        if (first < second) {
            this.start = first;
            this.end = second;
        } else {
            this.start = second;
            this.end = first;
        }
    }

    long duration() {
        return this.end - this.start;
    }
}
