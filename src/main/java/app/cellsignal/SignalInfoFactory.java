/*
 * Builds the matching CellSignalInfo subclass from either one cell's CellInfo or a device-wide
 * SignalStrength, keeping no state of its own. fromCellInfo dispatches on the CellInfo's class,
 * while fromSignalStrength dispatches on the current network type's class. From SDK 29 on,
 * fromSignalStrength first tries the typed per-technology list and falls back to the older getters
 * when that yields nothing. Whatever cannot be mapped becomes an anonymous base instance whose
 * level is 99 and always unknown.
 */
package app.cellsignal;

import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;

import app.compat.ServiceRegistry;
import app.cellinfo.CellInfoSample;
import com.tm.monitoring.RoMonitor;
import netinfo.NetworkUtils;
import nettype.NetworkGeneration;
import network.NetworkTypes;

import java.util.List;

abstract class SignalInfoFactory {

    /**
     * Checks run GSM, WCDMA, LTE and CDMA by instanceof, then NR and TD-SCDMA through the
     * CellInfoSample helpers. Any other class becomes a base info described by the cell's
     * toString, and a null cell gives one with an empty description.
     */
    static CellSignalInfo fromCellInfo(CellInfo cellInfo) {
        if (cellInfo != null) {
            if (cellInfo instanceof CellInfoGsm) {
                return new GsmSignalInfo(((CellInfoGsm) cellInfo).getCellSignalStrength());
            }
            if (cellInfo instanceof CellInfoWcdma) {
                return new WcdmaSignalInfo(((CellInfoWcdma) cellInfo).getCellSignalStrength());
            }
            if (cellInfo instanceof CellInfoLte) {
                return new LteSignalInfo(((CellInfoLte) cellInfo).getCellSignalStrength());
            }
            if (cellInfo instanceof CellInfoCdma) {
                return new CdmaSignalInfo(((CellInfoCdma) cellInfo).getCellSignalStrength());
            }
            if (CellInfoSample.isNr(cellInfo)) {
                // An NR cell whose strength is not a CellSignalStrengthNr becomes unknown here, so
                // fromNrCellInfo is reached only with an NR strength.
                return ((CellInfoNr) cellInfo).getCellSignalStrength() instanceof CellSignalStrengthNr
                        ? fromNrCellInfo(cellInfo) : createUnknown();
            }
            // A TD-SCDMA cell with a null strength is settled here, so fromTdscdmaCellInfo always
            // receives a non-null strength.
            if (CellInfoSample.isTdscdma(cellInfo) && ((CellInfoTdscdma) cellInfo).getCellSignalStrength() == null) {
                return createUnknown();
            }
            return CellInfoSample.isTdscdma(cellInfo) ? fromTdscdmaCellInfo(cellInfo) : fromUnsupportedCellInfo(NetworkUtils.getCurrentNetworkType(),cellInfo);
        }
        return createUnknownFor(NetworkUtils.getCurrentNetworkType());
    }

    static CellSignalInfo fromSignalStrength(SignalStrength strength) {
        NetworkGeneration networkType = NetworkUtils.getCurrentNetworkType();

        // When getSdkVersion() is 29 or more, the per-technology strength list is tried first. A
        // null result (no entry, unmapped class or exception) falls back to the class-based
        // mapping.
        if (ServiceRegistry.getSdkVersion() >= 29) {
            CellSignalInfo fromApi = fromStrengthByApi(networkType, strength);
            return fromApi != null ? fromApi : fromStrengthByClass(networkType, strength);
        }
        return fromStrengthByClass(networkType, strength);
    }

    /**
     * Serves SDK below 29 and the typed-list fallback; a null strength yields an unknown info for
     * the given type.
     */
    private static CellSignalInfo fromStrengthByClass(NetworkGeneration networkType, SignalStrength strength) {
        if (strength == null) {
            return createUnknownFor(networkType);
        }

        switch (networkType.getNetworkClass()) {
            case CLASS_2G:
                // For 2G, CDMA types map to CdmaSignalInfo and all others to GsmSignalInfo.
                return networkType.isCdma() ? new CdmaSignalInfo(strength, networkType) : new GsmSignalInfo(strength, networkType);

            case CLASS_3G:
                if (networkType.isCdma()) {
                    return new CdmaSignalInfo(strength, networkType);
                }
                // For 3G, CDMA is tested first, then the TD-SCDMA type code; any other 3G type is
                // treated as WCDMA.
                return networkType.getTypeCode() == NetworkTypes.NetworkTypeEnum.TD_SCDMA.getCode() ? new TdscdmaSignalInfo(strength, networkType) : new WcdmaSignalInfo(strength, networkType);

            case CLASS_4G:
                return new LteSignalInfo(strength, networkType);

            case CLASS_5G:
                return new NrSignalInfo(strength, networkType);

            default:
                // Classes outside 2G to 5G become a base info carrying the strength's toString.
                return fromUnsupportedStrength(networkType, strength);
        }
    }

    /**
     * Mirrors the class mapping of fromStrengthByClass but asks for the typed list. Returning null
     * for an unmapped class, or when nothing matches, makes fromSignalStrength fall back.
     */
    private static CellSignalInfo fromStrengthByApi(NetworkGeneration networkType, SignalStrength strength) {
        // Repeats the getSdkVersion() check so getCellSignalStrengths is never called below 29.
        if (ServiceRegistry.getSdkVersion() < 29 || strength == null) {
            return null;
        }

        switch (networkType.getNetworkClass()) {
            case CLASS_2G:
                return networkType.isCdma()
                        ? fromTypedStrengths(strength, CellSignalStrengthCdma.class)
                        : fromTypedStrengths(strength, CellSignalStrengthGsm.class);

            case CLASS_3G:
                if (networkType.isCdma()) {
                    return fromTypedStrengths(strength, CellSignalStrengthCdma.class);
                }
                return networkType.getTypeCode() == NetworkTypes.NetworkTypeEnum.TD_SCDMA.getCode()
                        ? fromTypedStrengths(strength, CellSignalStrengthTdscdma.class)
                        : fromTypedStrengths(strength, CellSignalStrengthWcdma.class);

            case CLASS_4G:
                return fromTypedStrengths(strength, CellSignalStrengthLte.class);

            case CLASS_5G:
                return fromTypedStrengths(strength, CellSignalStrengthNr.class);

            default:
                return null;
        }
    }

    /**
     * The type is read from NetworkUtils at call time, and the description is empty.
     */
    static CellSignalInfo createUnknown() {
        NetworkGeneration networkType = NetworkUtils.getCurrentNetworkType();
        return createUnknownFor(networkType);
    }

    private static CellSignalInfo createUnknownFor(NetworkGeneration networkType) {
        return createBase(networkType, null, null);
    }

    /**
     * The description prefers the cell's text, then the strength's, then "". The anonymous
     * subclass overrides only the level methods, so its JSON holds just the base fields.
     */
    private static CellSignalInfo createBase(NetworkGeneration networkType, CellInfo cellInfo, SignalStrength signalStrength) {
        String description;

        if (cellInfo != null) {
            description = cellInfo.toString();
        } else if (signalStrength != null) {
            description = signalStrength.toString();
        } else {
            description = "";
        }

        return new CellSignalInfo(networkType, description) {
            public int getSignalLevel() {
                return 99;
            }

            public boolean isLevelUnknown() {
                return true;
            }
        };
    }

    private static CellSignalInfo fromUnsupportedCellInfo(NetworkGeneration networkType, CellInfo cellInfo) {
        return createBase(networkType, cellInfo, null);
    }

    private static CellSignalInfo fromUnsupportedStrength(NetworkGeneration networkType, SignalStrength signalStrength) {
        return createBase(networkType, null, signalStrength);
    }

    private static NrSignalInfo fromNrCellInfo(CellInfo cellInfo) {
        CellInfoNr cellInfoNr = (CellInfoNr) cellInfo;
        return cellInfoNr.getCellSignalStrength() instanceof CellSignalStrengthNr
                ? new NrSignalInfo((CellSignalStrengthNr) cellInfoNr.getCellSignalStrength())
                : (NrSignalInfo) createUnknown();
    }

    private static TdscdmaSignalInfo fromTdscdmaCellInfo(CellInfo cellInfo) {
        CellInfoTdscdma cellInfoTdscdma = (CellInfoTdscdma) cellInfo;
        return cellInfoTdscdma.getCellSignalStrength() != null
                ? new TdscdmaSignalInfo(cellInfoTdscdma.getCellSignalStrength())
                : (TdscdmaSignalInfo) createUnknown();
    }

    /**
     * Only the first list entry is used; an empty list, a null list or an entry of an unlisted
     * type leaves result null. Exceptions are logged through RoMonitor and also return null, so
     * either way the caller falls back to the class-based mapping.
     */
    private static CellSignalInfo fromTypedStrengths(SignalStrength strength, Class<? extends CellSignalStrength> cls) {
        CellSignalInfo result = null;

        try {
            List<? extends CellSignalStrength> signals = strength.getCellSignalStrengths(cls);

            if (signals != null && !signals.isEmpty()) {
                CellSignalStrength signal = signals.get(0);

                if (signal instanceof CellSignalStrengthCdma) {
                    result = new CdmaSignalInfo((CellSignalStrengthCdma) signal);
                } else if (signal instanceof CellSignalStrengthGsm) {
                    result = new GsmSignalInfo((CellSignalStrengthGsm) signal);
                } else if (signal instanceof CellSignalStrengthWcdma) {
                    result = new WcdmaSignalInfo((CellSignalStrengthWcdma) signal);
                } else if (signal instanceof CellSignalStrengthTdscdma) {
                    result = new TdscdmaSignalInfo((CellSignalStrengthTdscdma) signal);
                } else if (signal instanceof CellSignalStrengthLte) {
                    result = new LteSignalInfo((CellSignalStrengthLte) signal);
                } else if (signal instanceof CellSignalStrengthNr) {
                    result = new NrSignalInfo((CellSignalStrengthNr) signal);
                }
            }

            // applyTimestamp does nothing for a null result, so null is returned unchanged.
            applyTimestamp(result, strength);
            return result;

        } catch (Exception e) {
            RoMonitor.logException(e);
            return null;
        }
    }

    private static void applyTimestamp(CellSignalInfo signalInfo, SignalStrength signalStrength) {
        // The OS timestamp is copied only when getSdkVersion() is 30 or more; otherwise "tsOs"
        // stays -1.
        if (ServiceRegistry.getSdkVersion() >= 30 && signalInfo != null && signalStrength != null) {
            signalInfo.setTimestampMillis(signalStrength.getTimestampMillis());
        }
    }
}
