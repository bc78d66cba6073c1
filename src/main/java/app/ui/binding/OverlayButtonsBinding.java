/*
 * Binds an overlay layout whose ConstraintLayout root holds a button, two frames, two labels and a
 * status bar panel. There is no inflate method, so the caller inflates the layout and passes its
 * root. bind finds each child, wraps the status bar in an InfoPanelBinding, and builds the object
 * only when all six are present.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class OverlayButtonsBinding {
  private final ConstraintLayout rootView;

  public final TextView labelB;

  public final Button button;

  public final FrameLayout leftFrame;

  public final FrameLayout noLocationWrapper;

  public final InfoPanelBinding statusBar;

  public final TextView networkTypeLabel;

  /**
   * Some parameters are stored under other field names: rightFrame becomes noLocationWrapper and
   * labelA becomes networkTypeLabel. So the view found by ViewIds.rightFrame is the one exposed as
   * noLocationWrapper.
   */
  private OverlayButtonsBinding(ConstraintLayout rootView, TextView labelB,
      Button button, FrameLayout leftFrame, FrameLayout rightFrame,
      InfoPanelBinding statusBar, TextView labelA) {
    this.rootView = rootView;
    this.labelB = labelB;
    this.button = button;
    this.leftFrame = leftFrame;
    this.noLocationWrapper = rightFrame;
    this.statusBar = statusBar;
    this.networkTypeLabel = labelA;
  }

  public static OverlayButtonsBinding bind(View rootView) {
    // Looks up each required child view in turn; the first missing ID is reported.
    int id;
    missingId: {
      id = ViewIds.overlayButton;
      Button button = (Button) ViewFinder.findChildById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = ViewIds.leftFrame;
      FrameLayout leftFrame = (FrameLayout) ViewFinder.findChildById(rootView, id);
      if (leftFrame == null) {
        break missingId;
      }

      id = ViewIds.rightFrame;
      FrameLayout rightFrame = (FrameLayout) ViewFinder.findChildById(rootView, id);
      if (rightFrame == null) {
        break missingId;
      }

      // labelA is looked up before labelB, and if both are missing only labelA is reported.
      id = ViewIds.labelA;
      TextView labelA = (TextView) ViewFinder.findChildById(rootView, id);
      if (labelA == null) {
        break missingId;
      }

      id = ViewIds.labelB;
      TextView labelB = (TextView) ViewFinder.findChildById(rootView, id);
      if (labelB == null) {
        break missingId;
      }

      id = ViewIds.statusBar;
      View statusBar;
      statusBar = ViewFinder.findChildById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }
      InfoPanelBinding binding_statusBar = InfoPanelBinding.bind(statusBar);

      // The constructor takes labelB second and labelA last, so the call reorders them. The root
      // cast throws ClassCastException if the view is not a ConstraintLayout.
      return new OverlayButtonsBinding((ConstraintLayout) rootView, labelB, button, leftFrame, rightFrame, binding_statusBar, labelA);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
