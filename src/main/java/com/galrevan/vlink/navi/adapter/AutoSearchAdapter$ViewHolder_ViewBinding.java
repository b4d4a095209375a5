package com.galrevan.vlink.navi.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrevan.vlink.R;

/**
 * Looks up the views for AutoSearchAdapter.ViewHolder: the constructor finds five child views of
 * the row by id, casts them to their declared types and stores them in the holder's fields, and
 * unbind later sets those fields back to null. Utils.findRequiredViewAsType throws if a view is
 * missing, so the row layout must contain all five ids. Unbind can run only once, because the
 * target reference is cleared first and a second call throws IllegalStateException.
 */
public class AutoSearchAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AutoSearchAdapter.ViewHolder target;

  @UiThread
  public AutoSearchAdapter$ViewHolder_ViewBinding(AutoSearchAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.iv = Utils.findRequiredViewAsType(source, R.id.iv, "field 'iv'", ImageView.class);
    target.nameTV = Utils.findRequiredViewAsType(source, R.id.nameTV, "field 'nameTV'", TextView.class);
    target.addressTV = Utils.findRequiredViewAsType(source, R.id.addressTV, "field 'addressTV'", TextView.class);
    target.goLinear = Utils.findRequiredViewAsType(source, R.id.goLinear, "field 'goLinear'", LinearLayout.class);
    target.llItem = Utils.findRequiredViewAsType(source, R.id.ll_item, "field 'llItem'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AutoSearchAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv = null;
    target.nameTV = null;
    target.addressTV = null;
    target.goLinear = null;
    target.llItem = null;
  }
}
