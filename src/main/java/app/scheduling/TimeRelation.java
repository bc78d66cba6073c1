package app.scheduling;

import o9.EnumEntries;
import o9.EnumEntriesKt;

/**
 * Result of WorkQueue.classifyTime: where the elapsed time falls against the window.
 */
public enum TimeRelation {
    BEFORE,
    INSIDE,
    AFTER;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
