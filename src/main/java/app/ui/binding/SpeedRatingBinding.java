/*
 * Binds a speed rating block: an icon, a header, a container, title, subtitle and value labels, a
 * button, and two rating views for download and upload. bind finds the nine children inside
 * whatever view it is given and keeps that view, uncast, as the root. inflate works differently
 * from the other bindings here: it inflates the layout straight into a required parent and then
 * binds against the parent itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

import com.ixvoza.gui.BNetzASpeedRatingView;

public final class SpeedRatingBinding {
  /**
   * Kept as a plain View because bind never casts it. After inflate it is the parent that was
   * passed in.
   */
  private final View rootView;

  public final ImageView icon;

  public final LinearLayout container;

  public final TextView title;

  public final TextView subtitle;

  public final TextView value;

  public final BNetzASpeedRatingView downloadRating;

  public final BNetzASpeedRatingView uploadRating;

  public final Button button;

  public final RelativeLayout header;

  private SpeedRatingBinding(View rootView, ImageView icon,
      LinearLayout container, TextView title, TextView subtitle,
      TextView value, Button button, RelativeLayout header,
      BNetzASpeedRatingView downloadRating, BNetzASpeedRatingView uploadRating) {
    this.rootView = rootView;
    this.icon = icon;
    this.container = container;
    this.title = title;
    this.subtitle = subtitle;
    this.value = value;
    this.button = button;
    this.header = header;
    this.downloadRating = downloadRating;
    this.uploadRating = uploadRating;
  }

  /**
   * Any view type is accepted as the root since no cast is made on it; only the children's casts
   * can throw.
   */
  public static SpeedRatingBinding bind(View rootView) {
    // Looks up each required child view in turn; the first missing ID is reported.
    int id;
    missingId: {
      id = ViewIds.speedIcon;
      ImageView icon = (ImageView) ViewFinder.findChildById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ViewIds.speedContainer;
      LinearLayout container = (LinearLayout) ViewFinder.findChildById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = ViewIds.speedTitle;
      TextView title = (TextView) ViewFinder.findChildById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ViewIds.speedSubtitle;
      TextView subtitle = (TextView) ViewFinder.findChildById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = ViewIds.speedValue;
      TextView value = (TextView) ViewFinder.findChildById(rootView, id);
      if (value == null) {
        break missingId;
      }

      id = ViewIds.speedButton;
      Button button = (Button) ViewFinder.findChildById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = ViewIds.speedHeader;
      RelativeLayout header = (RelativeLayout) ViewFinder.findChildById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // The two rating views share a type, so only their IDs keep download and upload apart.
      id = ViewIds.downloadRating;
      BNetzASpeedRatingView downloadRating = (BNetzASpeedRatingView) ViewFinder.findChildById(rootView, id);
      if (downloadRating == null) {
        break missingId;
      }

      id = ViewIds.uploadRating;
      BNetzASpeedRatingView uploadRating = (BNetzASpeedRatingView) ViewFinder.findChildById(rootView, id);
      if (uploadRating == null) {
        break missingId;
      }

      // The button and header are passed before the two ratings, matching the constructor's
      // parameter order rather than the field order.
      return new SpeedRatingBinding(rootView, icon, container, title, subtitle, value, button, header,
          downloadRating, uploadRating);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static SpeedRatingBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    // Checked first because the layout is inflated into parent and then searched from it, so there
    // is nothing to bind without a parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the inflated views to parent, so they
    // are already in the hierarchy when bind runs.
    inflater.inflate(LayoutIds.speedRating, parent);
    // Binding parent rather than the inflated root means the lookups start at parent, and parent
    // becomes the stored rootView.
    return bind(parent);
  }
}
