/*
 * Kinds of work that WorkQueue hands out; onWorkCompleted stamps a finish time for each kind.
 */
package app.scheduling;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum WorkType {
    WORK_CONNECTION_TEST,
    WORK_CONNECTION_TEST_SKIPPED,
    WORK_TRACEROUTE,
    WORK_LATENCY_SCAN;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
