/*
 * Binds a FrameLayout holding two buttons. inflate inflates the layout, adds it to a parent if
 * asked, and passes the root to bind. bind finds both buttons and builds the object only if each
 * one exists.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class TwoButtonBinding {
  private final FrameLayout rootView;

  public final Button secondButton;

  public final Button firstButton;

  /**
   * secondButton comes first, matching the lookup order. Both are Buttons, so swapping the
   * arguments would compile but exchange the two fields.
   */
  private TwoButtonBinding(FrameLayout rootView, Button secondButton,
      Button firstButton) {
    this.rootView = rootView;
    this.secondButton = secondButton;
    this.firstButton = firstButton;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach.
   */
  public static TwoButtonBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TwoButtonBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching is left to the next lines, which need a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds.twoButtons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TwoButtonBinding bind(View rootView) {
    // Looks up each required child view in turn; the first missing ID is reported.
    int id;
    missingId: {
      // Looked up before firstButton, so if both are missing the message names secondButton.
      id = ViewIds.secondButton;
      Button secondButton = (Button) ViewFinder.findChildById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = ViewIds.firstButton;
      Button firstButton = (Button) ViewFinder.findChildById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view is not a FrameLayout.
      return new TwoButtonBinding((FrameLayout) rootView, secondButton, firstButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
