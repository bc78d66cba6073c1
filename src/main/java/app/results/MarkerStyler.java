package app.results;

import app.res.DrawableRes;

import model.TestResult;

import network.NetworkTypes;

import p3.a_2;
import p3.b_2;
import p3.d_2;

import resultdata.GeoTestResult;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stateless; chooses marker icons from a result's type and network class.
 */
public final class MarkerStyler {

  public static final MarkerStyler INSTANCE = new MarkerStyler();

  private MarkerStyler() {

  }

  public static final void applyEntryStyle(d_2 markerOptions, TestResult entry) {
    Intrinsics
        .f(markerOptions, "markerOptions");
    Intrinsics
        .f(entry, "entry");
    a_2 icon = null;
    boolean isGeoResult = entry instanceof GeoTestResult;
    // Only GeoTestResult entries get a feedback icon; others leave the options unchanged.
    if (!isGeoResult) {
      return;
    }
    // Type 0 styles by network class and type 1 by coverage; other types keep the default marker.
    switch (entry.getType()) {
      case 0:
        GeoTestResult geoResult = (GeoTestResult) entry;
        switch (geoResult.getNetworkType()) {
          case UNKNOWN:
          // UNKNOWN and any class without its own case, such as CLASS_WIFI, share the unknown
          // icon.
          default:
            icon = b_2.a(DrawableRes.markerFeedbackUnknown);
            break;
          case CLASS_2G:
            icon = b_2.a(DrawableRes.markerFeedback2g);
            break;
          case CLASS_3G:
            icon = b_2.a(DrawableRes.markerFeedback3g);
            break;
          case CLASS_4G:
            icon = b_2.a(DrawableRes.markerFeedback4g);
            break;
          case CLASS_5G:
            icon = b_2.a(DrawableRes.markerFeedback5g);
            break;
        }
        break;
      case 1:
        icon = b_2.a(DrawableRes.markerFeedbackCoverage);
        break;
    }
    if (icon != null) {
      markerOptions.m(icon);
    }
  }

  public static final void applyResultStyle(d_2 markerOptions, TestResult entry) {
    Intrinsics
        .f(markerOptions, "markerOptions");
    Intrinsics
        .f(entry, "entry");
    // Result markers use the stored network code, while feedback markers use the GeoTestResult
    // network type.
    INSTANCE.applyNetworkStyle(markerOptions, entry.getType(), entry.getNetworkCode());
  }

  public final void applyNetworkStyle(d_2 markerOptions, int type, int networkCode) {
    Intrinsics
        .f(markerOptions, "markerOptions");
    a_2 icon = null;
    switch (type) {
      case 0:
        NetworkTypes.NetworkType networkType = NetworkTypes.fromCode(networkCode);
        // A switch on a null enum throws, so a code with no matching type is mapped here to the
        // unknown icon.
        if (networkType == null) {
          icon = b_2.a(DrawableRes.markerResultUnknown);
        } else {
          switch (networkType) {
            case UNKNOWN:
            default:
              icon = b_2.a(DrawableRes.markerResultUnknown);
              break;
            case CLASS_2G:
              icon = b_2.a(DrawableRes.markerResult2g);
              break;
            case CLASS_3G:
              icon = b_2.a(DrawableRes.markerResult3g);
              break;
            case CLASS_4G:
              icon = b_2.a(DrawableRes.markerResult4g);
              break;
            case CLASS_5G:
              icon = b_2.a(DrawableRes.markerResult5g);
              break;
          }
        }
        break;
      case 1:
        icon = b_2.a(DrawableRes.markerResultCoverage);
        break;
    }
    // With no icon chosen the options keep whatever icon they already had.
    if (icon != null) {
      markerOptions.m(icon);
    }
  }
}
