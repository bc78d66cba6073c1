package app.scheduling;

import o9.EnumEntries;
import o9.EnumEntriesKt;

/**
 * Kinds of work WorkQueue hands out. Queue order comes from updateWorkQueue, not from declaration
 * order.
 */
public enum WorkType {
    WORK_CONNECTION_TEST,
    WORK_CONNECTION_TEST_SKIPPED,
    WORK_TRACEROUTE,
    WORK_LATENCY_SCAN;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
