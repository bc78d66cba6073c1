package platform.api;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.data.NetworkSlicingConfig;

import app.cellinfo.CellIdentityWrapper;
import netinfo.NetworkUtils;
import app.qos.ServiceStateSnapshot;

import java.util.List;

/**
 * Telephony queries and listener registration. forSubscription returns an instance scoped to one
 * subscription, and most queries come in plain or per-slot forms.
 */
public interface TelephonyAccess {

    /**
     * Receives the raw cell info list each time it changes.
     */
    public interface CellInfoListener {
        void onCellInfoChanged(List<CellInfo> list);
    }

    void clearCellInfo();

    TelephonyAccess forSubscription(int i);

    CharSequence getCarrierName();

    CellIdentityWrapper getCellLocation();

    ServiceStateSnapshot getCellSignalStrength();

    /**
     * Ends the current call (hidden endCall, API 26 and below).
     */
    void hangUp();

    int getCallState();

    int getDataActivity();

    int getDataNetworkType();

    String getDeviceId();

    String getDeviceIdForSlot(int i);

    String getDeviceSoftwareVersion();

    String getImei(int i);

    /**
     * Type allocation code (first eight digits of the IMEI) of the given slot.
     */
    String getTypeAllocationCode(int i);

    String getLine1Number();

    /**
     * Multi-SIM configuration (DSDS, DSDA, TSTS), API 26 and below; "" otherwise.
     */
    String getMultiSimConfiguration();

    String getNetworkCountryIso();

    String getNetworkOperator();

    String getNetworkOperatorName();

    String getNetworkTypeName();

    String getSubscriberIdForSlot(int i);

    String getSubscriberId();

    String getSimSerialNumber();

    String getSimOperatorName();

    int getSimState();

    /**
     * Subscription id this instance is bound to (see forSubscription), -1 when not bound.
     */
    int getSubscriptionId();

    String getVoiceMailNumber();

    int getVoiceNetworkType();

    /**
     * TelephonyManager.DATA_* connection state.
     */
    int getDataState();

    boolean hasCarrierPrivileges();

    boolean hasIccCard();

    boolean isDataEnabled();

    /**
     * True when the device has more than one SIM slot.
     */
    boolean isMultiSim();

    boolean isDataRoamingEnabled();

    boolean isRoaming();

    boolean isSmsCapable();

    boolean isVoiceCapable();

    /**
     * Takes a PhoneStateListener with an int mask; registerTelephonyCallback takes the
     * TelephonyCallback form instead.
     */
    void listen(PhoneStateListener phoneStateListener, int i);

    void registerTelephonyCallback(TelephonyCallback telephonyCallback);

    /**
     * Places a call to the number (hidden call method, API 26 and below).
     */
    void dial(String str);

    /**
     * Pass the same callback instance that was registered.
     */
    void unregisterTelephonyCallback(TelephonyCallback telephonyCallback);

    NetworkUtils.DataRoamingState getServiceState();

    List getAllCellInfo();

    String getSimCountryIso();

    String getSimOperator();

    List getNeighboringCellInfo();

    /**
     * Cell info of the registered (serving) cells only.
     */
    List getRegisteredCellInfo();

    /**
     * Signal strengths of all cells (API 29+).
     */
    List getCellSignalStrengths();

    int getPhoneType();

    int getSimCarrierId();

    NetworkSlicingConfig getSlicingConfig();

    /**
     * True when the radio supports network slicing configs (API 31+).
     */
    boolean isNetworkSlicingSupported();

    int getNetworkType();
}
