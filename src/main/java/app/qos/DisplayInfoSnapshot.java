/*
 * Holds a snapshot of a TelephonyDisplayInfo and writes it as JSON: a timestamp, the network type,
 * the override network type and a display roaming flag. The nested factory is the usual way to
 * build it. It passes mask 1 to the defaulting constructor, so the timestamp comes from
 * StorageInfo's current time. Roaming is only read on SDK 34 or later, and only written to JSON on
 * SDK 34 or later. equals and hashCode cover all four fields, so two snapshots that differ only in
 * their timestamp are not equal.
 */
package app.qos;

import android.telephony.TelephonyDisplayInfo;

import app.compat.ServiceRegistry;

import json.JsonBuilder;
import json.JsonSerializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import netinfo.StorageInfo;

public final class DisplayInfoSnapshot implements JsonSerializable {

  private final long timestamp;

  private final int networkType;

  private final int overridingNetworkType;

  private final boolean roaming;

  public DisplayInfoSnapshot(long timestamp, int networkType, int overridingNetworkType, boolean isDisplayRoaming) {
    super();
    this.timestamp = timestamp;
    this.networkType = networkType;
    this.overridingNetworkType = overridingNetworkType;
    this.roaming = isDisplayRoaming;
  }

  public static final class DisplayInfoSnapshotFactory {
    public DisplayInfoSnapshotFactory(DefaultConstructorMarker marker) {
      this();
    }

    public final DisplayInfoSnapshot create(final TelephonyDisplayInfo displayInfo) {
      Intrinsics.checkNotNullParameter(displayInfo, "displayInfo");

      int overridingType = displayInfo.getOverrideNetworkType();
      // Mask 1 sets only bit 0, so the 0L placeholder is replaced by the current time while the
      // three telephony values pass through unchanged. Below SDK 34 isRoaming is not called and
      // roaming is stored as false.
      DisplayInfoSnapshot object = new DisplayInfoSnapshot(0L, displayInfo.getNetworkType(), overridingType, ServiceRegistry.Companion.isSdkAtLeast(34) ? displayInfo.isRoaming() : false, 1, (DefaultConstructorMarker) null);
      return object;
    }

    private DisplayInfoSnapshotFactory() {
    }
  }

  public final int getOverridingNetworkType() {
    return overridingNetworkType;
  }

  @Override
  public void serialize(JsonBuilder message) {
    Intrinsics.checkNotNullParameter(message, "message");

    message.putLong("ts", timestamp)
        .putInt("networkType", networkType)
        .putInt("overridingNetworkType", overridingNetworkType);
    // This uses the same SDK 34 gate as the factory, so below 34 the key is left out instead of
    // carrying the forced false.
    if (ServiceRegistry.Companion.isSdkAtLeast(34)) {
      message.putBoolean("isDisplayRoaming", roaming);
    }
  }

  @Override
  public String toString() {
    return "NPTelephonyDisplayInfo(ts=" + this.timestamp + ", networkType=" + this.networkType + ", overridingNetworkType=" + this.overridingNetworkType + ", isDisplayRoaming=" + this.roaming + ")";
  }

  @Override
  public int hashCode() {
    return ((Long.hashCode(this.timestamp) * 31 + this.networkType) * 31 + this.overridingNetworkType) * 31
        + Boolean.hashCode(this.roaming);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof DisplayInfoSnapshot)) {
      return false;
    } else {
      DisplayInfoSnapshot displayInfoSnapshot = (DisplayInfoSnapshot)o;
      if (this.timestamp != displayInfoSnapshot.timestamp) {
        return false;
      } else if (this.networkType != displayInfoSnapshot.networkType) {
        return false;
      } else if (this.overridingNetworkType != displayInfoSnapshot.overridingNetworkType) {
        return false;
      } else {
        return this.roaming == displayInfoSnapshot.roaming;
      }
    }
  }

  // Each set bit in mask replaces the matching argument with its default value
  public DisplayInfoSnapshot(long timestamp, int networkType, int overridingNetworkType, boolean isDisplayRoaming, int mask, DefaultConstructorMarker marker) {
    // Example: mask 1 gives the current time plus the given types; mask 6 (bits 1 and 2) replaces
    // both network types with -1 and keeps the given timestamp and roaming flag.
    this((mask & 1) != 0 ? StorageInfo.getCurrentTimeMillis() : timestamp,
        (mask & 2) != 0 ? -1 : networkType,
        (mask & 4) != 0 ? -1 : overridingNetworkType,
        (mask & 8) != 0 ? false : isDisplayRoaming);
  }


  /**
   * Shared factory instance; the marker constructor only forwards to the private no-argument
   * constructor.
   */
  public static final DisplayInfoSnapshotFactory FACTORY = new DisplayInfoSnapshotFactory(null);
}
