/*
 * Holds the heartbeat module's record (activation, deactivation and last-transmission timestamps,
 * the last server response and the current mode) and flattens it into the brace-delimited text
 * that is sent as an upload identifier.
 */
package app.heartbeat;

import android.util.Base64;

class HeartBeatData {
    long activationTs;
    long deactivationTs;
    long lastTransmissionTs;

    String lastTransmissionResponse;
    HeartBeatMonitor.HeartBeatState state;

    HeartBeatData() {
        activationTs = 0;
        deactivationTs = 0;
        lastTransmissionTs = 0;
        lastTransmissionResponse = "";
        state = HeartBeatMonitor.HeartBeatState.INACTIVE;
    }

    String serialize() {
        StringBuilder sb = new StringBuilder();

        sb.append("hb{");
            sb.append("v{1}");                         //  version
            sb.append("state{").append(state.ordinal()).append("}");
            sb.append("aTs{").append(activationTs).append("}");
            sb.append("deATs{").append(deactivationTs).append("}");
            sb.append("lTransTs{").append(lastTransmissionTs).append("}");
            // The response is Base64-encoded with NO_WRAP, so braces or newlines inside its JSON
            // cannot break the brace-delimited format.
            sb.append("lTransResp{").append(Base64.encodeToString(lastTransmissionResponse.getBytes(), Base64.NO_WRAP)).append("}");
        sb.append("}");

        return  sb.toString();
    }
}
