/*
 * Result of WorkQueue.classifyTime: where an elapsed time falls relative to a window.
 */
package app.scheduling;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TimeRelation {
    BEFORE,
    INSIDE,
    AFTER;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
