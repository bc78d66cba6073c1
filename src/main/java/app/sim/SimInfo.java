/*
 * Snapshot of one SIM subscription, built by fromSubscriptionInfo or fromSubscription and then
 * completed by SimInfoMonitor, which writes the package-private fields directly. Values that are
 * never set stay at -1 or the empty string. equals and hashCode cover every field except timestamp
 * and networkOffloadEnabled, so two snapshots of the same SIM taken at different times compare
 * equal, and the monitor's change check depends on that. describe gives a compact brace form, and
 * toLogEntry gives a numbered JSON entry.
 */
package app.sim;

import android.telephony.SubscriptionInfo;

import app.compat.ServiceRegistry;

import platform.api.TelephonyAccess;

import java.util.Objects;

import json.JsonBuilder;

import netinfo.StorageInfo;

public class SimInfo {
    private long timestamp = -1L;
    private String carrierName = "";
    private String displayName = "";
    private String countryIso = "";
    private int dataRoamingState = -1;
    private int mcc = -1;
    private int mnc = -1;
    /**
     * Package-private so SimInfoMonitor can write them after construction; they take part in
     * equals and hashCode, so filling them in changes equality.
     */
    int simSlotIndex = -1;
    int subscriptionId = -1;
    boolean voiceEnabled = false;
    boolean dataEnabled = false;
    String deviceId = "";
    String tac = "";

    String subscriptionIccId = "";
    String iccIdRaw = "";
    private String iccId = "";

    private boolean embedded = false;

    boolean networkOffloadEnabled = false;

    private SimInfo() {
    }

    public static SimInfo fromSubscriptionInfo(final SubscriptionInfo info) {
        // Returns an all-default instance when info is null or getSdkVersion() is 21 or less.
        if (ServiceRegistry.getSdkVersion() > 21 && info != null) {
            // Null carrier and display names become ""; countryIso and iccId are passed through as
            // returned. isEmbedded is only queried from SDK 28, the level that introduced it.
            return new SimInfo(
                    StorageInfo.getCurrentTimeMillis(),
                    info.getCarrierName() == null ? "" : info.getCarrierName().toString(),
                    info.getCountryIso(),
                    info.getDataRoaming(),
                    info.getDisplayName() == null ? "" : info.getDisplayName().toString(),
                    info.getMcc(),
                    info.getMnc(),
                    info.getSimSlotIndex(),
                    info.getSubscriptionId(),
                    ServiceRegistry.getSdkVersion() >= 28 && info.isEmbedded(),
                    info.getIccId()
            );
        }
        return new SimInfo();
    }

    /**
     * Uses the telephony view for subId and leaves roaming at -1, embedded at false and iccId as
     * "". The display-name argument receives the network operator string, and MCC and MNC both
     * come from the SIM operator. If no view exists, every field keeps its default.
     */
    public static SimInfo fromSubscription(final int slotIndex, final int subId) {
        final TelephonyAccess access = ServiceRegistry.getSignalProvider().forSubscription(subId);
        if (access != null) {
            return new SimInfo(
                    StorageInfo.getCurrentTimeMillis(),
                    access.getCarrierName().toString(),
                    access.getNetworkCountryIso(),
                    -1,
                    access.getNetworkOperator(),
                    parseMcc(access.getSimOperator()),
                    parseMnc(access.getSimOperator()),
                    slotIndex,
                    subId,
                    false,
                    ""
            );
        }
        return new SimInfo();
    }

    /**
     * Takes the first three characters, so "26201" gives 262. Null input, input shorter than four
     * characters or non-numeric input yields 0, not the -1 default.
     */
    private static int parseMcc(final String networkOperator) {
        try {
            if (networkOperator != null && networkOperator.length() >= 4) {
                return Integer.parseInt(networkOperator.substring(0, 3));
            }
        } catch (Exception e) {
            //ignore
        }
        return 0;
    }

    /**
     * Takes everything after the third character, so "26201" gives 1; leading zeros are lost, and
     * "262001" also gives 1.
     */
    private static int parseMnc(final String networkOperator) {
        try {
            if (networkOperator != null && networkOperator.length() >= 4) {
                return Integer.parseInt(networkOperator.substring(3));
            }
        } catch (Exception e) {
            //ignore
        }
        return 0;
    }

    /**
     * Braces in the carrier name become parentheses so it cannot unbalance the enclosing format:
     * carrier "A{B}" with MCC 262, MNC 1, slot 0 and id 3 gives
     * si{cn{A(B)}mcc{262}mnc{1}ssi{0}sid{3}}.
     */
    public String describe() {
        final StringBuilder sb = new StringBuilder(1024);
        sb.append("si{");

        if (carrierName != null) {
            sb.append("cn{");
            sb.append(carrierName.replace("{", "(").replace("}", ")"));
            sb.append("}");
        }
        return sb.append("mcc{").append(mcc).append("}").
                append("mnc{").append(mnc).append("}").
                append("ssi{").append(simSlotIndex).append("}").
                append("sid{").append(subscriptionId).append("}").
                append("}").
                toString();
    }

    public String getIccId() {
        return iccId;
    }

    public int getMcc() {
        return mcc;
    }

    /**
     * Compares the primitive fields first, then the strings through the null-safe Objects.equals;
     * the set of fields must stay the same as in hashCode.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final SimInfo simInfo = (SimInfo) o;
        if (dataRoamingState != simInfo.dataRoamingState) {
            return false;
        }
        if (mcc != simInfo.mcc) {
            return false;
        }
        if (mnc != simInfo.mnc) {
            return false;
        }
        if (simSlotIndex != simInfo.simSlotIndex) {
            return false;
        }
        if (subscriptionId != simInfo.subscriptionId) {
            return false;
        }
        if (voiceEnabled != simInfo.voiceEnabled) {
            return false;
        }
        if (dataEnabled != simInfo.dataEnabled) {
            return false;
        }
        if (embedded != simInfo.embedded) {
            return false;
        }
        if (!Objects.equals(carrierName, simInfo.carrierName)) {
            return false;
        }
        if (!Objects.equals(displayName, simInfo.displayName)) {
            return false;
        }
        if (!Objects.equals(countryIso, simInfo.countryIso)) {
            return false;
        }
        if (!Objects.equals(deviceId, simInfo.deviceId)) {
            return false;
        }
        if (!Objects.equals(tac, simInfo.tac)) {
            return false;
        }
        if (!Objects.equals(subscriptionIccId, simInfo.subscriptionIccId)) {
            return false;
        }
        if (!Objects.equals(iccIdRaw, simInfo.iccIdRaw)) {
            return false;
        }
        return Objects.equals(iccId, simInfo.iccId);
    }

    public int getMnc() {
        return mnc;
    }

    @Override
    public int hashCode() {
        // Folds the same sixteen fields that equals compares, using a multiplier of 31.
        int result = carrierName != null ? carrierName.hashCode() : 0;
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (countryIso != null ? countryIso.hashCode() : 0);
        result = 31 * result + dataRoamingState;
        result = 31 * result + mcc;
        result = 31 * result + mnc;
        result = 31 * result + simSlotIndex;
        result = 31 * result + subscriptionId;
        result = 31 * result + (voiceEnabled ? 1 : 0);
        result = 31 * result + (dataEnabled ? 1 : 0);
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        result = 31 * result + (tac != null ? tac.hashCode() : 0);
        result = 31 * result + (subscriptionIccId != null ? subscriptionIccId.hashCode() : 0);
        result = 31 * result + (iccIdRaw != null ? iccIdRaw.hashCode() : 0);
        result = 31 * result + (iccId != null ? iccId.hashCode() : 0);
        result = 31 * result + (embedded ? 1 : 0);
        return result;
    }

    public int getSimSlotIndex() {
        return simSlotIndex;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    boolean isDataEnabled() {
        return dataEnabled;
    }

    boolean isVoiceEnabled() {
        return voiceEnabled;
    }

    /**
     * The single-entry form, keyed "e0".
     */
    public String toLogString() {
        return toLogEntry(0);
    }

    /**
     * Wraps the fields in an object under the key "e" followed by i, which lets appendTo number
     * several entries, and "v" is always 1. iccId itself is not written, only siid and siidr.
     */
    public String toLogEntry(final int i) {
        return new JsonBuilder().
                putObject("e" + i, new JsonBuilder().
                        putInt("v", 1).
                        putLong("ts", timestamp).
                        putString("cn", carrierName).
                        putString("dn", displayName).
                        putString("ci", countryIso).
                        putInt("dr", dataRoamingState).
                        putInt("mcc", mcc).
                        putInt("mnc", mnc).
                        putInt("ssi", simSlotIndex).
                        putInt("sid", subscriptionId).
                        putBoolean("dv", voiceEnabled).
                        putBoolean("dd", dataEnabled).
                        putString("devid", deviceId).
                        putString("tac", tac).
                        putString("siid", subscriptionIccId).
                        putString("siidr", iccIdRaw).
                        putBoolean("embd", embedded).
                        putBoolean("networkOffloadEnabled", networkOffloadEnabled)
                ).toString();
    }

    /**
     * Leaves voiceEnabled, dataEnabled, networkOffloadEnabled, deviceId, tac, subscriptionIccId
     * and iccIdRaw at their defaults.
     */
    public SimInfo(final long timestamp,
                   final String carrierName,
                   final String countryIso,
                   final int dataRoamingState,
                   final String displayName,
                   final int mcc,
                   final int mnc,
                   final int simSlotIndex,
                   final int subscriptionId,
                   final boolean embedded,
                   final String iccId) {
        this.timestamp = timestamp;
        this.carrierName = carrierName;
        this.countryIso = countryIso;
        this.dataRoamingState = dataRoamingState;
        this.displayName = displayName;
        this.mcc = mcc;
        this.mnc = mnc;
        this.simSlotIndex = simSlotIndex;
        this.subscriptionId = subscriptionId;
        this.embedded = embedded;
        this.iccId = iccId;
    }
}
