package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

import app.res.ViewIds;

public class AppBarToolbarBinding extends ToolbarBinding {
  private static final SparseIntArray sViewsWithIds;
  private final AppBarLayout mboundView0;
  /**
   * Starts with every bit set, so l() reports pending changes even before markDirty runs.
   */
  private long mDirtyFlags = -1L;

  static {
    sViewsWithIds = new SparseIntArray();
    // Index 1 here must match bindings[1], which the constructor reads as the Toolbar. bindings[0]
    // is read as the AppBarLayout.
    sViewsWithIds.put(ViewIds.toolbar, 1);
  }

  public AppBarToolbarBinding(androidx.databinding.e_2 bindingComponent,
      View root) {
    this(bindingComponent, root, ViewDataBinding.o(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private AppBarToolbarBinding(androidx.databinding.e_2 bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
      , (Toolbar) bindings[1]
      );
    this.mboundView0 = (AppBarLayout) bindings[0];
    this.mboundView0.setTag(null);
    s(root);
    markDirty();
  }

  @Override
  protected void h() {
    synchronized(this) {
        mDirtyFlags = 0x0L;
    }
  }

  @Override
  public boolean l() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
        return false;
    }
  }

  /**
   * Overwrites the flags with exactly 0x1, dropping any other bits. r() is called after the lock
   * is released.
   */
  public void markDirty() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    r();
  }
}
