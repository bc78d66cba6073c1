/*
 * Gives typed access to a layout whose RelativeLayout root holds a header panel, a frame and an
 * included toolbar. Both inflate overloads end in bind, which finds every child by ID and wraps
 * the header and toolbar in their own bindings. Only then does it build the object, so an instance
 * never holds a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class FrameToolbarBinding {
  private final RelativeLayout rootView;

  public final FrameLayout frame;

  public final TableHeaderBinding headerPanel;

  public final ToolbarBinding toolbar;

  private FrameToolbarBinding(RelativeLayout rootView,
      TableHeaderBinding headerPanel, FrameLayout frame,
      ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.frame = frame;
    this.headerPanel = headerPanel;
    this.toolbar = toolbar;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container.
   */
  public static FrameToolbarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FrameToolbarBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching
    // happens below, and attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(LayoutIds.frameToolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FrameToolbarBinding bind(View rootView) {
    // Looks up each required child view in turn; the first missing ID is reported.
    int id;
    missingId: {
      id = ViewIds.tableHeader;
      View headerPanel;
      headerPanel = ViewFinder.findChildById(rootView, id);
      if (headerPanel == null) {
        break missingId;
      }
      // Any failure inside TableHeaderBinding.bind passes straight out of this method.
      TableHeaderBinding binding_headerPanel = TableHeaderBinding.bind(headerPanel);

      id = ViewIds.frame;
      FrameLayout frame = (FrameLayout) ViewFinder.findChildById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = ViewIds.frameToolbar;
      View toolbar;
      toolbar = ViewFinder.findChildById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // ToolbarBinding.bind throws its own NullPointerException if the found view holds no Toolbar
      // with the toolbar ID.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root cast throws ClassCastException if bind is given a view that is not a
      // RelativeLayout.
      return new FrameToolbarBinding((RelativeLayout) rootView, binding_headerPanel, frame, binding_toolbar);
    }
    // Reached only through a break, with id still holding the ID that was not found;
    // getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
