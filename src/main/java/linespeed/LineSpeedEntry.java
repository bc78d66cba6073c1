/*
 * Contract for line speed entries: each one exposes an integer id.
 */
package linespeed;

public interface LineSpeedEntry {
    int getId();
}
