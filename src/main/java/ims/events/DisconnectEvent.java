package ims.events;

import android.telephony.ims.ImsReasonInfo;

import java.util.Objects;

import json.JsonBuilder;
import json.JsonSerializable;

/**
 * One IMS call disconnect cause: when it was seen, the reason code, extra code and message, and
 * the index the caller gave it.
 */
public final class DisconnectEvent implements JsonSerializable {
    private final long timestamp;
    private final int code;
    private final int extraCode;
    private final String extraMessage;
    private final int index;

    public DisconnectEvent(long timestamp, ImsReasonInfo reasonInfo, int index) {
        this.timestamp = timestamp;
        this.code = reasonInfo != null ? reasonInfo.getCode() : ImsReasonInfo.CODE_UNSPECIFIED;
        this.extraCode = reasonInfo != null ? reasonInfo.getExtraCode() : 0;
        String message = reasonInfo != null ? reasonInfo.getExtraMessage() : null;
        this.extraMessage = message != null ? message : "";
        this.index = index;
    }

    @Override
    public void serialize(JsonBuilder jb) {
        jb.putTime("ts", timestamp)
                .putInt("idx", index)
                .putInt("code", code)
                .putInt("extra", extraCode)
                .putString("msg", extraMessage);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DisconnectEvent)) {
            return false;
        }
        DisconnectEvent other = (DisconnectEvent) o;
        return timestamp == other.timestamp && code == other.code && extraCode == other.extraCode
                && index == other.index && extraMessage.equals(other.extraMessage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(timestamp, code, extraCode, extraMessage, index);
    }
}
