/*
 * ButterKnife-style view binding for MoreNearbyFragment. The constructor looks up the required
 * ListView by id in the given root view and stores it in the fragment's llMorenearby field. unbind
 * clears that field and the held target.
 */
package com.galrevan.vlink.navi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrevan.vlink.R;

public class MoreNearbyFragment_ViewBinding implements Unbinder {
  private MoreNearbyFragment target;

  @UiThread
  public MoreNearbyFragment_ViewBinding(MoreNearbyFragment target, View source) {
    this.target = target;

    target.llMorenearby = Utils.findRequiredViewAsType(source, R.id.ll_morenearby, "field 'llMorenearby'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreNearbyFragment target = this.target;
    // The target is set to null on the first unbind, so any second unbind throws here instead of
    // clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llMorenearby = null;
  }
}
