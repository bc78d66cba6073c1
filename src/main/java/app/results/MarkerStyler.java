/*
 * Chooses the map marker icon for a test result and sets it on the given MarkerOptions. Feedback
 * entries go through applyEntryStyle and use the feedback icon set, keyed on the GeoTestResult's
 * network type. Own results go through applyResultStyle, which looks the network type up from the
 * stored code and uses the result icon set. In both, type 1 gets the coverage icon and any other
 * type leaves the options untouched.
 */
package app.results;

import app.res.DrawableRes;

import app.results.TestResult;

import network.NetworkTypes;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;


import kotlin.jvm.internal.Intrinsics;

public final class MarkerStyler {

  public static final MarkerStyler INSTANCE = new MarkerStyler();

  private MarkerStyler() {

  }

  /**
   * Returns without change unless entry is a GeoTestResult; throws at once if either argument is
   * null.
   */
  public static final void applyEntryStyle(MarkerOptions markerOptions, TestResult entry) {
    Intrinsics
        .checkNotNullParameter(markerOptions, "markerOptions");
    Intrinsics
        .checkNotNullParameter(entry, "entry");
    BitmapDescriptor icon = null;
    boolean isGeoResult = entry instanceof GeoTestResult;
    if (!isGeoResult) {
      return;
    }
    switch (entry.getType()) {
      case 0:
        GeoTestResult geoResult = (GeoTestResult) entry;
        switch (geoResult.getNetworkType()) {
          case UNKNOWN:
          // Network classes without a case, such as CLASS_WIFI, share the unknown feedback icon.
          default:
            icon = BitmapDescriptorFactory.fromResource(DrawableRes.markerFeedbackUnknown);
            break;
          case CLASS_2G:
            icon = BitmapDescriptorFactory.fromResource(DrawableRes.markerFeedback2g);
            break;
          case CLASS_3G:
            icon = BitmapDescriptorFactory.fromResource(DrawableRes.markerFeedback3g);
            break;
          case CLASS_4G:
            icon = BitmapDescriptorFactory.fromResource(DrawableRes.markerFeedback4g);
            break;
          case CLASS_5G:
            icon = BitmapDescriptorFactory.fromResource(DrawableRes.markerFeedback5g);
            break;
        }
        break;
      case 1:
        icon = BitmapDescriptorFactory.fromResource(DrawableRes.markerFeedbackCoverage);
        break;
    }
    // The icon is only set when a type matched, so otherwise the options keep whatever icon they
    // already had.
    if (icon != null) {
      markerOptions.icon(icon);
    }
  }

  public static final void applyResultStyle(MarkerOptions markerOptions, TestResult entry) {
    Intrinsics
        .checkNotNullParameter(markerOptions, "markerOptions");
    Intrinsics
        .checkNotNullParameter(entry, "entry");
    // Goes through the singleton because applyNetworkStyle is an instance method.
    INSTANCE.applyNetworkStyle(markerOptions, entry.getType(), entry.getNetworkCode());
  }

  public final void applyNetworkStyle(MarkerOptions markerOptions, int type, int networkCode) {
    Intrinsics
        .checkNotNullParameter(markerOptions, "markerOptions");
    BitmapDescriptor icon = null;
    switch (type) {
      case 0:
        NetworkTypes.NetworkType networkType = NetworkTypes.fromCode(networkCode);
        // The null check comes before the switch, since switching on a null enum would throw; an
        // unmapped code gets the unknown result icon.
        if (networkType == null) {
          icon = BitmapDescriptorFactory.fromResource(DrawableRes.markerResultUnknown);
        } else {
          switch (networkType) {
            case UNKNOWN:
            default:
              icon = BitmapDescriptorFactory.fromResource(DrawableRes.markerResultUnknown);
              break;
            case CLASS_2G:
              icon = BitmapDescriptorFactory.fromResource(DrawableRes.markerResult2g);
              break;
            case CLASS_3G:
              icon = BitmapDescriptorFactory.fromResource(DrawableRes.markerResult3g);
              break;
            case CLASS_4G:
              icon = BitmapDescriptorFactory.fromResource(DrawableRes.markerResult4g);
              break;
            case CLASS_5G:
              icon = BitmapDescriptorFactory.fromResource(DrawableRes.markerResult5g);
              break;
          }
        }
        break;
      case 1:
        icon = BitmapDescriptorFactory.fromResource(DrawableRes.markerResultCoverage);
        break;
    }
    if (icon != null) {
      markerOptions.icon(icon);
    }
  }
}
