/*
 * Reasons a connection test is skipped, or NONE, each with an integer code that is stored and read
 * back through lookup.findByCode.
 */
package app.network2;

import java.util.Iterator;

public enum ConnectionState {
    NONE(0),
    SERVICE_STATE(1),
    DOZE_MODE(2),
    ROAMING(3),
    PERMISSION_MODULE_DISABLED(4),
    /**
     * The codes do not follow declaration order: NO_NETWORK is 6 and OTHER is 5, so their ordinal
     * and code differ.
     */
    NO_NETWORK(6),
    OTHER(5);

    private static final kotlin.enums.EnumEntries<ConnectionState> codeLookup = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static final ConnectionStateLookup lookup = new ConnectionStateLookup();
    private final int code;

    ConnectionState(int code) {
        this.code = code;
    }

    public static kotlin.enums.EnumEntries<ConnectionState> getCodeLookup() {
        return codeLookup;
    }

    public final int getCode() {
        return code;
    }

    public static final class ConnectionStateLookup {
        private ConnectionStateLookup() {
        }

        // Falls back to NONE for unknown codes
        public final ConnectionState findByCode(int code) {
            Iterator<ConnectionState> it = ConnectionState.getCodeLookup().iterator();
            ConnectionState connectionState;
            while (true) {
                if (!it.hasNext()) {
                    connectionState = null;
                    break;
                }
                ConnectionState next = it.next();
                if (next.getCode() == code) {
                    connectionState = next;
                    break;
                }
            }
            return connectionState == null ? ConnectionState.NONE : connectionState;
        }
    }
}
