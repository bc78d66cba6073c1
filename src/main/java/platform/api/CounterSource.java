/*
 * Reads a count and updates it from three int arguments.
 */
package platform.api;

public interface CounterSource {
    int getCount();

    void update(int i, int i2, int i3);
}
