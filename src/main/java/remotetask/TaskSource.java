/*
 * Where a remote task came from, each source carrying the integer code written to and matched in
 * JSON, with UNKNOWN (-1) as the fallback.
 */
package remotetask;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TaskSource {
    LANDING_ZONE(0),
    PUSH(1),
    UNKNOWN(-1);

    private static final EnumEntries<TaskSource> lookup = EnumEntriesKt.enumEntries(values());
    private final int code;

    private TaskSource(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
