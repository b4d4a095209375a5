/*
 * Binds a SetHomeOrCompanyFragment's views to its fields and sends clicks on the delete button and
 * the home row to the fragment's onViewClicked. The two clickable views are also kept here, so
 * unbind can remove their listeners after nulling the fragment's fields. unbind may run once, with
 * target serving as the guard.
 */
package com.galrevan.vlink.navi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galrevan.vlink.R;

public class SetHomeOrCompanyFragment_ViewBinding implements Unbinder {
  private SetHomeOrCompanyFragment target;
  /**
   * A separate reference from target.btnDelete, so unbind can still reach the view to remove its
   * listener after the fragment's field is nulled.
   */
  private View viewBtnDelete;
  private View viewRlHome;

  @UiThread
  public SetHomeOrCompanyFragment_ViewBinding(final SetHomeOrCompanyFragment target, View source) {
    this.target = target;

    View view;
    target.edittext = Utils.findRequiredViewAsType(source, R.id.edittext, "field 'edittext'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'onViewClicked'");
    target.btnDelete = Utils.castView(view, R.id.btn_delete, "field 'btnDelete'", Button.class);
    viewBtnDelete = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread re-enables it
    // after the previous one, so a fast double tap calls onViewClicked once. Both listeners pass
    // the clicked view, which is how the fragment tells them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.autoListview = Utils.findRequiredViewAsType(source, R.id.auto_listview, "field 'autoListview'", ListView.class);
    target.historyListview = Utils.findRequiredViewAsType(source, R.id.history_listview, "field 'historyListview'", ListView.class);
    view = Utils.findRequiredView(source, R.id.rl_home, "field 'rlHome' and method 'onViewClicked'");
    target.rlHome = Utils.castView(view, R.id.rl_home, "field 'rlHome'", RelativeLayout.class);
    viewRlHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetHomeOrCompanyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edittext = null;
    target.btnDelete = null;
    target.autoListview = null;
    target.historyListview = null;
    target.rlHome = null;

    // Removing the listeners stops a late click from calling into a fragment whose view fields are
    // already null.
    viewBtnDelete.setOnClickListener(null);
    viewBtnDelete = null;
    viewRlHome.setOnClickListener(null);
    viewRlHome = null;
  }
}
