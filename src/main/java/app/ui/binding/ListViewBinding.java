/*
 * Wraps a view that must itself be a ListView, exposing it as listView. bind rejects null with a
 * named NullPointerException, then casts, so a view of another type fails with a
 * ClassCastException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ListView;

public final class ListViewBinding {
  private final ListView rootView;

  public final ListView listView;

  private ListViewBinding(ListView rootView) {
    this.rootView = rootView;
    listView = rootView;
  }

  public static ListViewBinding bind(View view) {
    if (view == null) {
      throw new NullPointerException("rootView");
    }
    return new ListViewBinding((ListView)view);
  }
}
