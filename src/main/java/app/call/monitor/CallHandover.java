package app.call.monitor;

import android.telephony.TelephonyManager;

/**
 * The call-state change that opened a call phase: the state the phone left and the state it
 * entered. Written into each snapshot as "from".
 */
public enum CallHandover {
    UNKNOWN(-1),
    IDLE_TO_RINGING(1),
    IDLE_TO_OFFHOOK(2),
    RINGING_TO_OFFHOOK(3),
    RINGING_TO_IDLE(4),
    OFFHOOK_TO_IDLE(5);

    private final int code;

    CallHandover(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Maps a pair of TelephonyManager call states onto a handover; any other pair is UNKNOWN.
     */
    public static CallHandover of(int previousState, int newState) {
        if (previousState == TelephonyManager.CALL_STATE_IDLE) {
            if (newState == TelephonyManager.CALL_STATE_RINGING) return IDLE_TO_RINGING;
            if (newState == TelephonyManager.CALL_STATE_OFFHOOK) return IDLE_TO_OFFHOOK;
        } else if (previousState == TelephonyManager.CALL_STATE_RINGING) {
            if (newState == TelephonyManager.CALL_STATE_OFFHOOK) return RINGING_TO_OFFHOOK;
            if (newState == TelephonyManager.CALL_STATE_IDLE) return RINGING_TO_IDLE;
        } else if (previousState == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (newState == TelephonyManager.CALL_STATE_IDLE) return OFFHOOK_TO_IDLE;
        }
        return UNKNOWN;
    }
}
