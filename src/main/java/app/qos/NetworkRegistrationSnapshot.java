/*
 * Copies the fields of a NetworkRegistrationInfo into an immutable value and writes them as JSON.
 * The factory reads every field from the platform object and converts the cell identity through
 * CellRecord.fromIdentity. It replaces a null registered PLMN with an empty string. The three SDK
 * 34 flags and the two SDK 35 values are read only when the running SDK allows; otherwise they
 * stay false and 0. serialize applies the same SDK gates, so a key appears only when the device
 * could have supplied its value. ServiceStateSnapshot maps each registration info of a service
 * state through FACTORY.create.
 */
package app.qos;

import android.telephony.NetworkRegistrationInfo;

import app.cell.CellRecord;
import app.compat.ServiceRegistry;

import json.JsonBuilder;
import json.JsonSerializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class NetworkRegistrationSnapshot implements JsonSerializable {

  public static final NetworkRegistrationSnapshotFactory FACTORY = new NetworkRegistrationSnapshotFactory(null);

  private final int accessNetworkTechnology;

  private final List availableServices;

  private final CellRecord cellIdentity;

  private final int domain;

  private final String registeredPlmn;

  private final int transportType;

  private final boolean registered;

  private final boolean roaming;

  private final boolean searching;

  private final boolean nonTerrestrial;

  private final int rejectCause;

  public NetworkRegistrationSnapshot(final int accessNetworkTechnology,
      final List availableServices,
      final CellRecord cellIdentity,
      final int domain,
      final String registeredPlmn,
      final int transportType,
      final boolean registered,
      final boolean roaming,
      final boolean searching,
      final boolean nonTerrestrial,
      final int rejectCause) {
    // Null is rejected for the service list, the cell record and the PLMN; the factory turns a
    // null PLMN into "" before this check, so that case never throws.
    Intrinsics.checkNotNullParameter(availableServices, "availableServices");
    Intrinsics.checkNotNullParameter(cellIdentity, "cellIdentity");
    Intrinsics.checkNotNullParameter(registeredPlmn, "registeredPlmn");
    this.accessNetworkTechnology = accessNetworkTechnology;
    this.availableServices = availableServices;
    this.cellIdentity = cellIdentity;
    this.domain = domain;
    this.registeredPlmn = registeredPlmn;
    this.transportType = transportType;
    this.registered = registered;
    this.roaming = roaming;
    this.searching = searching;
    this.nonTerrestrial = nonTerrestrial;
    this.rejectCause = rejectCause;
  }

  @Override
  public void serialize(JsonBuilder message) {
    Intrinsics.checkNotNullParameter(message, "message");
    // The cell record is written as a nested JSON object and the available services as a list,
    // both under their full field names.
    message.putInt("accessNetworkTechnology", accessNetworkTechnology).putList(
            "availableServices", availableServices).putObject("cellIdentity", cellIdentity).putInt(
            "domain", domain).putString("registeredPlmn", registeredPlmn).putInt("transportType",
            transportType);
    // These flags are only emitted on SDK 34 or later, matching the factory, which leaves them
    // false below that level.
    if (ServiceRegistry.Companion.isSdkAtLeast(34)) {
      message.putBoolean("isNetworkRegistered", registered);
      message.putBoolean("isNetworkRoaming", roaming);
      message.putBoolean("isNetworkSearching", searching);
    }
    // Non-terrestrial and reject cause are only emitted on SDK 35 or later; below that the factory
    // stored false and 0.
    if (ServiceRegistry.Companion.isSdkAtLeast(35)) {
      message.putBoolean("isNonTerrestrialNetwork", nonTerrestrial);
      message.putInt("rejectCause", rejectCause);
    }
  }

  public static final class NetworkRegistrationSnapshotFactory {

    public NetworkRegistrationSnapshotFactory(DefaultConstructorMarker marker) {
      this();
    }

    public final NetworkRegistrationSnapshot create(final NetworkRegistrationInfo registrationInfo) {

      Intrinsics.checkNotNullParameter(registrationInfo, "registrationInfo");

      // The SDK level is checked once and reused, so each gated read below uses the same decision.
      boolean _34 = ServiceRegistry.Companion.isSdkAtLeast(34);
      boolean _35 = ServiceRegistry.Companion.isSdkAtLeast(35);
      int accessNetwork = registrationInfo.getAccessNetworkTechnology();
      List<Integer> networkServices = registrationInfo.getAvailableServices();
      Intrinsics.checkNotNullExpressionValue(networkServices, "getAvailableServices(...)");
      // If fromIdentity returns null, the following check throws instead of passing a null cell
      // record to the constructor.
      CellRecord cellInfo = CellRecord.fromIdentity(registrationInfo.getCellIdentity());
      Intrinsics.checkNotNullExpressionValue(cellInfo, "buildFromCellIdentity(...)");
      int domain = registrationInfo.getDomain();
      String registeredPlmn = registrationInfo.getRegisteredPlmn();
      // getRegisteredPlmn can be null, which the constructor would reject; an empty string is
      // stored instead.
      if (registeredPlmn == null) {
        registeredPlmn = "";
      }

      int transportType = registrationInfo.getTransportType();
      boolean isRegistered = false;
      if (_34) {
        isRegistered = registrationInfo.isNetworkRegistered();
      }

      boolean isRoaming = false;
      if (_34) {
        isRoaming = registrationInfo.isNetworkRoaming();
      }

      boolean isSearching = false;
      if (_34) {
        isSearching = registrationInfo.isNetworkSearching();
      }

      boolean nonTerrestial = false;
      if (_35) {
        nonTerrestial = registrationInfo.isNonTerrestrialNetwork();
      }

      // Below SDK 35 the reject cause stays 0.
      int rejectCause = 0;
      if (_35) {
        rejectCause = registrationInfo.getRejectCause();
      }

      NetworkRegistrationSnapshot networkRegistrationSnapshot = new NetworkRegistrationSnapshot(accessNetwork, networkServices, cellInfo,
              domain, registeredPlmn, transportType, isRegistered, isRoaming, isSearching, nonTerrestial, rejectCause);
      return networkRegistrationSnapshot;
    }

    private NetworkRegistrationSnapshotFactory() {
    }
  }
}
