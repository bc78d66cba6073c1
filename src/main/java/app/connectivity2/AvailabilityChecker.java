package app.connectivity2;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Decides where radio-log call events can come from: the log itself (READ_LOGS granted), the
 * encrypted store that SecureStore reads, or nowhere.
 */
public class AvailabilityChecker {

    public enum Status {
        UNKNOWN(-1),
        NOT_AVAILABLE(0),
        AVAILABLE(1),
        AVAILABLE_VIA_UPDATES(2);

        private final int radioAccess;

        Status(int radioAccess) {
            this.radioAccess = radioAccess;
        }

        /** The code written into the call report as "ra{…}". */
        public int getRadioAccess() {
            return radioAccess;
        }
    }

    private final Context context;
    private Status status = Status.UNKNOWN;

    public AvailabilityChecker(Context context) {
        this.context = context;
    }

    /**
     * Sets the status; UNKNOWN without a context.
     */
    public void check() {
        if (context == null) {
            status = Status.UNKNOWN;
        } else if (context.checkCallingOrSelfPermission("android.permission.READ_LOGS")
                == PackageManager.PERMISSION_GRANTED) {
            status = Status.AVAILABLE;
        } else if (SecureStore.readEncryptedValue(context) != null) {
            status = Status.AVAILABLE_VIA_UPDATES;
        } else {
            status = Status.NOT_AVAILABLE;
        }
    }

    /** UNKNOWN until check has run. */
    public Status getStatus() {
        return status;
    }
}
