/*
 * Connects HistoryListFragment to its inflated layout. The constructor looks up views by id in
 * source, stores the four bound views in the fragment's fields, and routes clicks on the
 * select-all box and the five sort headers to the matching fragment methods. unbind undoes all of
 * this and can succeed only once per binding.
 */
package com.ixvoza.speedtest.history.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;

import com.appseleration.speedtest.R;

import m1.b_2;
import m1.d_2;

public class HistoryListFragment_ViewBinding implements Unbinder {
  private HistoryListFragment target;

  /**
   * Each click view is kept here, apart from the fragment's fields, so that unbind can remove its
   * listener.
   */
  private View selectAllView;

  private View sortNetworkView;

  private View sortDateView;

  private View sortDownloadView;

  private View sortUploadView;

  private View sortPingView;

  public HistoryListFragment_ViewBinding(final HistoryListFragment target, View source) {
    this.target = target;

    View view;
    target.list = d_2.d(source, R.id.list, "field 'list'", ListView.class);
    target.rootLayout = d_2.d(source, R.id.list_fragment_root, "field 'rootLayout'", CoordinatorLayout.class);
    target.emptyLayout = d_2.c(source, R.id.empty, "field 'emptyLayout'");
    // The select-all box is both a bound field and a click target, so one lookup serves both.
    view = d_2.c(source, R.id.checkBoxSelectAll, "field 'selectAll' and method 'selectAll'");
    target.selectAll = d_2.b(view, R.id.checkBoxSelectAll, "field 'selectAll'", CheckBox.class);
    selectAllView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clicked) {
        target.selectAll();
      }
    });
    // Each sort header is only a click target and gets no field on the fragment.
    view = d_2.c(source, R.id.vf_history_network, "method 'sortNetwork'");
    sortNetworkView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clicked) {
        target.sortNetwork();
      }
    });
    view = d_2.c(source, R.id.vf_history_date, "method 'sortDate'");
    sortDateView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clicked) {
        target.sortDate();
      }
    });
    view = d_2.c(source, R.id.vf_history_download, "method 'sortDownload'");
    sortDownloadView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clicked) {
        target.sortDownload();
      }
    });
    view = d_2.c(source, R.id.vf_history_upload, "method 'sortUpload'");
    sortUploadView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clicked) {
        target.sortUpload();
      }
    });
    view = d_2.c(source, R.id.vf_history_ping, "method 'sortPing'");
    sortPingView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clicked) {
        target.sortPing();
      }
    });
  }

  @Override
  public void unbind() {
    // target is cleared first, so a second unbind call finds null and throws
    // IllegalStateException.
    HistoryListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's bound fields read null.
    target.list = null;
    target.rootLayout = null;
    target.emptyLayout = null;
    target.selectAll = null;

    // Each listener is removed before its view is dropped, so those views no longer call into the
    // fragment.
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    sortNetworkView.setOnClickListener(null);
    sortNetworkView = null;
    sortDateView.setOnClickListener(null);
    sortDateView = null;
    sortDownloadView.setOnClickListener(null);
    sortDownloadView = null;
    sortUploadView.setOnClickListener(null);
    sortUploadView = null;
    sortPingView.setOnClickListener(null);
    sortPingView = null;
  }
}
