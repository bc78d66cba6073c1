package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import app.res.LayoutIds;

/**
 * Base for toolbar bindings. The toolbar field is set once, in the constructor.
 */
public abstract class ToolbarBinding extends ViewDataBinding {
  public final Toolbar toolbar;

  protected ToolbarBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
  }

  public static ToolbarBinding bind(View view) {
    androidx.databinding.f_2.b();
    // Delegates with a null component.
    return bind(view, null);
  }

  public static ToolbarBinding bind(View view, Object component) {
    return (ToolbarBinding) ViewDataBinding.f(component, view, LayoutIds.toolbar);
  }
}
