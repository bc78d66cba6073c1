/*
 * Wraps an Android ServiceState captured at construction and derives extra fields from it for JSON
 * output. The constructor stamps the time and resolves the NR state. On SDK 31 or later it uses
 * registration info; below that it calls a reflected getNrStatus or getNrState and then falls back
 * to text matches. On SDK 28 or later it reads bandwidths and the channel, and it parses the
 * toString output for values the API does not expose. serialize writes short keys, skips optional
 * values that are null, and adds registration infos on SDK 30 or later plus the raw toString text.
 * The static wasConnected flag is shared by all instances, so whether a result is DISCONNECTED
 * depends on earlier snapshots in the same process.
 */
package app.qos;

import android.os.Build;
import android.telephony.AccessNetworkConstants;
import android.telephony.CellInfo;
import android.telephony.CellInfoNr;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthNr;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import app.compat.ServiceRegistry;

import com.tm.monitoring.RoMonitor;
import com.tm.util.KeyValueParser;

import java.util.Arrays;
import java.util.stream.Collectors;

import json.JsonBuilder;
import json.JsonSerializable;

import netinfo.StorageInfo;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

/**
 * Provides a handy wrapper around and makes the service state of the SDK available.
 */
public class ServiceStateSnapshot implements JsonSerializable {

  /**
   * These are field names as they appear in ServiceState.toString below SDK 29.
   */
  private static final String PROPERTY_CARRIER_AGGREGATION = "mIsUsingCarrierAggregation";
  private static final String PROPERTY_VOICE_ROAMING_TYPE = "mVoiceRoamingType";
  private static final String PROPERTY_DATA_ROAMING_TYPE = "mDataRoamingType";
  private static final String PROPERTY_DATA_REGISTRATION_STATE = "mDataRegState";
  private static final String PROPERTY_RSRP_BOOST = "mLteEarfcnRsrpBoost";

  /**
   * These are the key names parsed from toString on SDK 29 and later.
   */
  private static final String PROPERTY_CARRIER_AGGREGATION_COPY = "isUsingCarrierAggregation";
  private static final String PROPERTY_VOICE_ROAMING_TYPE_COPY = "voiceRoamingType";
  private static final String PROPERTY_DATA_ROAMING_TYPE_COPY = "dataRoamingType";
  private static final String PROPERTY_RSRP_BOOST_COPY = "LteEarfcnRsrpBoost";

  /**
   * Shared across instances and set only when NR is seen; no shown code clears it, so after one
   * CONNECTED result every later evaluation without NR gives DISCONNECTED.
   */
  private static Boolean wasConnected = false;
  private ServiceState serviceState;
  long timestamp;
  private Boolean carrierAggregation = false;
  private Boolean multiBandwidth;
  private String voiceRoamingType = "";
  private String dataRoamingType = "";
  /**
   * The constructor overwrites this with the parser's result; if that is null, serialize leaves
   * "arfc" out.
   */
  private Integer lteEarfcnRsrpBoost = -1;
  private Integer dataRegState;
  /**
   * Stays -1, and cellBandwidths stays empty, below SDK 28, where those getters are not read.
   */
  private int channelNumber = -1;
  private List cellBandwidths = Collections.emptyList();

  NrState restriction = NrState.UNKNOWN;

  /**
   * True only for packet-switched registration over the cellular (WWAN) transport, which is the
   * entry used for NR state.
   */
  private static boolean isPsOverWwan(NetworkRegistrationInfo networkRegistrationInfo) {
    return networkRegistrationInfo.getDomain() == NetworkRegistrationInfo.DOMAIN_PS
        && networkRegistrationInfo.getTransportType()
        == AccessNetworkConstants.TRANSPORT_TYPE_WWAN;
  }

  public static boolean isPsOverWwanInfo(NetworkRegistrationInfo networkRegistrationInfo) {
    return isPsOverWwan(networkRegistrationInfo);
  }

  public static boolean isNrCellInfo(CellInfo cellInfo) {
    return checkNrCellInfo(cellInfo);
  }

  public static boolean isNrSignalStrength(CellSignalStrength signalStrength) {
    return checkNrSignalStrength(signalStrength);
  }

  /**
   * The list is written under "networkRegistrationInfos" with alias "nwRegInfo", and only when it
   * is non-empty; below SDK 30 nothing is added.
   */
  private static void addNetworkRegistrationInfos(ServiceState serviceState, JsonBuilder object) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      List<NetworkRegistrationSnapshot> networkRegistrationInfos =
          serviceState.getNetworkRegistrationInfoList().stream()
              .map(NetworkRegistrationSnapshot.FACTORY::create)
              .collect(Collectors.toList());
      if (!networkRegistrationInfos.isEmpty()) {
        object
            .putListWithAlias("networkRegistrationInfos", "nwRegInfo",
                networkRegistrationInfos);
      }
    }

  }

  /**
   * If both lists are empty the result is NOT_RESTRICTED and wasConnected is untouched. If any NR
   * cell or NR signal exists the result is CONNECTED and wasConnected is set. Otherwise the result
   * is DISCONNECTED if NR was seen before, or NOT_RESTRICTED if it was not.
   */
  private static NrState evaluateNrRestriction() {
    List<CellInfo> cellInfos = ServiceRegistry.getSignalProvider().getAllCellInfo();
    List<CellSignalStrength> signalStrengths = ServiceRegistry.getSignalProvider().getCellSignalStrengths();

    if (cellInfos.isEmpty() && signalStrengths.isEmpty()) {
      return NrState.NOT_RESTRICTED;
    }

    CellInfo nrCellInfo = (CellInfo) cellInfos.stream()
        .filter(new NrCellInfoFilter())
        .findFirst()
        .orElse(null);
    CellSignalStrength nrSignalStrength = (CellSignalStrength) signalStrengths.stream()
        .filter(new NrSignalStrengthFilter())
        .findFirst()
        .orElse(null);

    if (nrCellInfo != null || nrSignalStrength != null) {
      wasConnected = true;
      return NrState.CONNECTED;
    } else if (wasConnected) {
      return NrState.DISCONNECTED;
    }

    return NrState.NOT_RESTRICTED;
  }

  public static ServiceStateSnapshot createEmpty() {
    final ServiceState serviceState = new ServiceState();
    // -1 matches the default that getState returns, so an empty snapshot reads like one with no
    // valid state.
    serviceState.setState(-1);
    return new ServiceStateSnapshot(serviceState);
  }

  public ServiceStateSnapshot(ServiceState state) {
    serviceState = state;
    timestamp = StorageInfo.getCurrentTimeMillis();
    // The NR state is resolved once here and never refreshed; getNrState returns this stored
    // value.
    restriction = resolveNrState(serviceState);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      int[] ints = serviceState.getCellBandwidths();
      cellBandwidths = Arrays.stream(ints).boxed().collect(Collectors.toList());
      channelNumber = serviceState.getChannelNumber();
    }
    parseServiceStateString(state.toString());
    // True only on SDK 28 or later when more than one cell bandwidth is reported.
    multiBandwidth = hasMultipleBandwidths(state);
  }

  // Reads values that are only available from the ServiceState's toString() output
  private void parseServiceStateString(String serviceStateString) {

    dataRegState = KeyValueParser.getInteger(PROPERTY_DATA_REGISTRATION_STATE,
        serviceStateString);

    // The SDK level decides which key set to parse; the values land in the same fields either way.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      carrierAggregation = KeyValueParser.getBoolean(PROPERTY_CARRIER_AGGREGATION,
          serviceStateString);
      voiceRoamingType = KeyValueParser.getValue(PROPERTY_VOICE_ROAMING_TYPE,
          serviceStateString);
      dataRoamingType = KeyValueParser.getValue(PROPERTY_DATA_ROAMING_TYPE,
          serviceStateString);
      lteEarfcnRsrpBoost = KeyValueParser.getInteger(PROPERTY_RSRP_BOOST,
          serviceStateString);
    } else {
      carrierAggregation = KeyValueParser.getBoolean(PROPERTY_CARRIER_AGGREGATION_COPY,
          serviceStateString);
      voiceRoamingType = KeyValueParser.getValue(PROPERTY_VOICE_ROAMING_TYPE_COPY,
          serviceStateString);
      dataRoamingType = KeyValueParser.getValue(PROPERTY_DATA_ROAMING_TYPE_COPY,
          serviceStateString);
      lteEarfcnRsrpBoost = KeyValueParser.getInteger(PROPERTY_RSRP_BOOST_COPY,
          serviceStateString);
    }

  }

  public boolean isManualSelection() {
    return serviceState == null ? false : serviceState.getIsManualSelection();
  }

  public NrState getNrState() {
    return restriction;
  }

  public String getOperatorName() {
    return serviceState == null ? "" : serviceState.getOperatorAlphaLong();
  }

  public String getOperatorNumeric() {
    return serviceState == null ? "" : serviceState.getOperatorNumeric();
  }

  public boolean isRoaming() {
    return serviceState == null ? false : serviceState.getRoaming();
  }

  public ServiceState getServiceStateInternal() {
    return serviceState;
  }

  public int getState() {
    return getStateOrDefault(-1);
  }

  public int getStateOrDefault(int defGsmState) {
    return serviceState == null ? defGsmState : serviceState.getState();
  }

  public boolean isInService() {
    return getState() == ServiceState.STATE_IN_SERVICE;
  }

  @Override
  public void serialize(JsonBuilder object) {

    if (null == serviceState) {
      return;
    }

    // "val" is always true here, because a null serviceState returned earlier.
    object
        .putInt("sval", getState())
        .putBoolean("val", hasServiceState())
        .putLong("ts", timestamp)
        .putString("on", getOperatorNumeric())
        .putString("oa", getOperatorName())
        .putBoolean("ms", isManualSelection())
        .putBoolean("roa", isRoaming())
        .putInt("nrstate", restriction.getCode());

    if (null != carrierAggregation) {
      object.putBoolean("ca", carrierAggregation);
    }
    if (null != multiBandwidth) {
      object.putBoolean("caBw", multiBandwidth);
    }
    if (null != voiceRoamingType) {
      object.putString("vroa", voiceRoamingType);
    }
    if (null != dataRoamingType) {
      object.putString("droa", dataRoamingType);
    }
    if (null != lteEarfcnRsrpBoost) {
      object.putInt("arfc", lteEarfcnRsrpBoost);
    }

    // "chan" is always written, as -1 below SDK 28.
    object.putInt("chan", channelNumber);

    if (!cellBandwidths.isEmpty()) {
      object.putList("bandwidth", cellBandwidths);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      // Duplex mode is read only on SDK 28 or later; otherwise "dplx" is omitted.
      object.putInt("dplx", getDuplexMode());
    }

    addNetworkRegistrationInfos(serviceState, object);

    if (serviceState != null) {
      object.putString("toString", serviceState.toString());
    }
  }

  public boolean hasServiceState() {
    return serviceState != null;
  }

  /**
   * Matches any of three text markers: "nrState=CONNECTED", "nsaState=5", or both "EnDc=true" and
   * "5G Allocated=true".
   */
  static boolean hasNrConnected(String value) {
    return value.contains("nrState=CONNECTED")
        || value.contains("nsaState=5")
        || (value.contains("EnDc=true") && value.contains("5G Allocated=true"));
  }

  static boolean hasNrRestricted(String value) {
    return value.contains("nrState=RESTRICTED");

  }

  static boolean hasNrNotRestricted(String value) {
    return value.contains("nrState=NOT_RESTRICTED");

  }

  static boolean hasMultipleBandwidths(ServiceState serviceState) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
        && serviceState.getCellBandwidths().length > 1;

  }

  /**
   * On SDK 31 or later, registration info decides. Below that, the first declared method named
   * getNrStatus or getNrState on the state's runtime class is invoked. If that fails or leaves
   * UNKNOWN, toString markers are tried in the order connected, not restricted, restricted.
   * Example: a reflected result of 3 maps to CONNECTED, while 0 maps to UNKNOWN through fromCode.
   */
  private NrState resolveNrState(ServiceState serviceState) {
    if (ServiceRegistry.getSdkVersion() >= 31) {
      return resolveNrStateFromRegInfo(serviceState);
    }

    int nrState = NrState.UNKNOWN.getCode();
    try {
      Class<?> serviceStateClass = Class.forName(serviceState.getClass().getName());

      for (Method method : serviceStateClass.getDeclaredMethods()) {
        if (method.getName().equals("getNrStatus") || method.getName().equals("getNrState")) {
          method.setAccessible(true);
          // A non-Integer return throws here; it is logged and nrState stays UNKNOWN, so the text
          // fallback runs.
          nrState = (Integer) method.invoke(serviceState);
          break;
        }
      }
    } catch (Exception e) {
      RoMonitor.logException(e);
    }

    if (nrState == NrState.UNKNOWN.getCode()) {
      if (hasNrConnected(serviceState.toString())) {
        nrState = NrState.CONNECTED.getCode();
      } else if (hasNrNotRestricted(serviceState.toString())) {
        nrState = NrState.NOT_RESTRICTED.getCode();
      } else if (hasNrRestricted(serviceState.toString())) {
        nrState = NrState.RESTRICTED.getCode();
      }
    }

    return NrState.fromCode(nrState);

  }

  /**
   * Uses the first PS/WWAN registration; with none the result is UNKNOWN. LTE with EN-DC available
   * gives evaluateNrRestriction when NR is available and DC-NR is explicitly not restricted;
   * otherwise it gives RESTRICTED. A missing isDcNrRestricted also gives RESTRICTED, because
   * Boolean.FALSE.equals(null) is false. Any other technology, or EN-DC not reported as true,
   * gives NONE.
   */
  static NrState resolveNrStateFromRegInfo(ServiceState serviceState) {

    NetworkRegistrationInfo registrationInfo =
        serviceState.getNetworkRegistrationInfoList().stream()
            .filter(ServiceStateSnapshot::isPsOverWwanInfo)
            .findFirst()
            .orElse(null);

    NrState nrState = NrState.UNKNOWN;
    if (registrationInfo != null) {
      String networkRegInfo = registrationInfo.toString();
      Boolean mIsNrAvailable = KeyValueParser.getBoolean("isNrAvailable", networkRegInfo);
      Boolean mIsDcNrRestricted = KeyValueParser.getBoolean("isDcNrRestricted", networkRegInfo);
      Boolean mIsEnDcAvailable = KeyValueParser.getBoolean("isEnDcAvailable", networkRegInfo);

      if (registrationInfo.getAccessNetworkTechnology() == TelephonyManager.NETWORK_TYPE_LTE
          && Boolean.TRUE.equals(mIsEnDcAvailable)) {
        if (Boolean.TRUE.equals(mIsNrAvailable)
            && Boolean.FALSE.equals(mIsDcNrRestricted)) {
          nrState = evaluateNrRestriction();
        } else {
          nrState = NrState.RESTRICTED;
        }
      } else {
        nrState = NrState.NONE;
      }
    }

    return nrState;
  }

  public int getDuplexMode() {
    return serviceState == null ? -1 : serviceState.getDuplexMode();
  }

  private static boolean checkNrCellInfo(CellInfo cellInfo) {

    return cellInfo instanceof CellInfoNr;
  }

  private static boolean checkNrSignalStrength(CellSignalStrength signalStrength) {
    return signalStrength instanceof CellSignalStrengthNr;
  }

  /**
   * The code is what serialize writes as "nrstate"; fromCode maps every unlisted code, such as 0
   * or -2, to UNKNOWN.
   */
  public enum NrState {
    UNKNOWN(-2),
    NONE(-1),
    RESTRICTED(1),
    NOT_RESTRICTED(2),
    CONNECTED(3),
    DISCONNECTED(4);

    private final int code;

    NrState(final int code) {
      this.code = code;
    }

    public static NrState fromCode(final int code) {
      switch (code) {
        case -1:
          return NONE;
        case 1:
          return RESTRICTED;
        case 2:
          return NOT_RESTRICTED;
        case 3:
          return CONNECTED;
        case 4:
          return DISCONNECTED;
        default:
          return UNKNOWN;
      }
    }

    public int getCode() {
      return code;
    }
  }
}
