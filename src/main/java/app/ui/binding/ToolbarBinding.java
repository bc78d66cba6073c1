package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.res.ViewIds;

/**
 * Base for toolbar bindings (the toolbar layout, bound as a plain view binding). The toolbar field
 * is set once, in the constructor.
 */
public abstract class ToolbarBinding {
  private final View root;

  public final Toolbar toolbar;

  protected ToolbarBinding(View _root, Toolbar toolbar) {
    this.root = _root;
    this.toolbar = toolbar;
  }

  public View getRoot() {
    return root;
  }

  /**
   * The root must hold a Toolbar with the toolbar ID.
   */
  public static ToolbarBinding bind(View view) {
    Toolbar toolbar = view.findViewById(ViewIds.toolbar);
    if (toolbar == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(ViewIds.toolbar)));
    }
    return new AppBarToolbarBinding(view, toolbar);
  }
}
