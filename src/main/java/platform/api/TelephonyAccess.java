package platform.api;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.data.NetworkSlicingConfig;

import cell.CellIdentityWrapper;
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
        void onCellInfoChanged(List list);
    }

    void clearCellInfo();

    TelephonyAccess forSubscription(int i);

    CharSequence getCarrierName();

    CellIdentityWrapper getCellLocation();

    ServiceStateSnapshot getCellSignalStrength();

    void requestCellInfoUpdate();

    int getCallState();

    int getDataActivity();

    int getDataNetworkType();

    String getDeviceId();

    String getDeviceIdForSlot(int i);

    String getDeviceSoftwareVersion();

    String getImei(int i);

    String getLine1Number();

    String getNetworkCountryIso();

    String getNetworkOperator();

    String getNetworkOperatorName();

    String getNetworkTypeName();

    String getSubscriberIdForSlot(int i);

    String getVoiceMailNumber();

    int getVoiceNetworkType();

    boolean hasCarrierPrivileges();

    boolean hasIccCard();

    boolean isDataEnabled();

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

    void setLine1Number(String str);

    /**
     * Pass the same callback instance that was registered.
     */
    void unregisterTelephonyCallback(TelephonyCallback telephonyCallback);

    NetworkUtils.DataRoamingState getServiceState();

    List getAllCellInfo();

    String getSimCountryIso();

    String getSimOperator();

    List getNeighboringCellInfo();

    List getPhoneAccounts();

    int getPhoneType();

    int getSimCarrierId();

    NetworkSlicingConfig getSlicingConfig();

    String getSubscriberIdForSlot();

    int getNetworkType();
}
