package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The toolbar layout: an AppBarLayout root holding the Toolbar.
 */
public class AppBarToolbarBinding extends ToolbarBinding {
  private final AppBarLayout mboundView0;
  /**
   * Starts with every bit set, so hasPendingBindings() reports pending changes even before markDirty runs.
   */
  private long mDirtyFlags = -1L;

  AppBarToolbarBinding(View root, Toolbar toolbar) {
    super(root, toolbar);
    // The root is read as the AppBarLayout.
    this.mboundView0 = (AppBarLayout) root;
    this.mboundView0.setTag(null);
    markDirty();
  }

  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0x0L;
    }
  }

  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
        return false;
    }
  }

  /**
   * Overwrites the flags with exactly 0x1, dropping any other bits.
   */
  public void markDirty() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
  }
}
