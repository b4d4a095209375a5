/*
 * Connects a NaviFragment to its map layout. The constructor looks up twelve views by id into the
 * fragment's fields, and five of them, btnAdd, btnReduce, btnReturnMylocation, rlSearch and
 * rlNearby, also get a click listener that forwards to the fragment's onViewClicked(View). unbind,
 * allowed once, nulls all twelve fields and removes the five listeners through references held
 * here.
 */
package com.galrevan.vlink.navi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.TextureMapView;
import com.galrevan.vlink.R;

public class NaviFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled at the start of unbind; a null value marks the bindings as
   * already cleared.
   */
  private NaviFragment target;
  /**
   * Only views that received a listener are remembered here, because unbind must reach them after
   * the fragment's fields are nulled.
   */
  private View viewBtnAdd;
  private View viewBtnReduce;
  private View viewBtnReturnMylocation;
  private View viewRlSearch;
  private View viewRlNearby;

  @UiThread
  public NaviFragment_ViewBinding(final NaviFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType looks up and type-checks in one step, throwing with this description
    // if the id is missing or the view has another class; views bound this way get no listener.
    target.tvScale = Utils.findRequiredViewAsType(source, R.id.tv_scale, "field 'tvScale'", TextView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'btnAdd' and method 'onViewClicked'");
    target.btnAdd = Utils.castView(view, R.id.btn_add, "field 'btnAdd'", Button.class);
    viewBtnAdd = view;
    // Each click listener holds the fragment through the captured target, which is why unbind
    // removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reduce, "field 'btnReduce' and method 'onViewClicked'");
    target.btnReduce = Utils.castView(view, R.id.btn_reduce, "field 'btnReduce'", Button.class);
    viewBtnReduce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_returnMylocation, "field 'btnReturnMylocation' and method 'onViewClicked'");
    target.btnReturnMylocation = Utils.castView(view, R.id.btn_returnMylocation, "field 'btnReturnMylocation'", Button.class);
    viewBtnReturnMylocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The map view is stored like any other field, with no listener.
    target.mAmapView = Utils.findRequiredViewAsType(source, R.id.mAmapView, "field 'mAmapView'", TextureMapView.class);
    view = Utils.findRequiredView(source, R.id.rl_search, "field 'rlSearch' and method 'onViewClicked'");
    target.rlSearch = Utils.castView(view, R.id.rl_search, "field 'rlSearch'", RelativeLayout.class);
    viewRlSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_nearby, "field 'rlNearby' and method 'onViewClicked'");
    target.rlNearby = Utils.castView(view, R.id.rl_nearby, "field 'rlNearby'", RelativeLayout.class);
    viewRlNearby = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These four are plain lookups with no listener, so unbind only nulls them.
    target.rlMylocation = Utils.findRequiredViewAsType(source, R.id.rl_mylocation, "field 'rlMylocation'", RelativeLayout.class);
    target.tvMylocation = Utils.findRequiredViewAsType(source, R.id.tv_mylocation, "field 'tvMylocation'", TextView.class);
    target.tvDetail = Utils.findRequiredViewAsType(source, R.id.tv_detail, "field 'tvDetail'", TextView.class);
    target.rlMap = Utils.findRequiredViewAsType(source, R.id.rl_map, "field 'rlMap'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NaviFragment target = this.target;
    // A second unbind throws here, before it reaches the listener references that the first call
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvScale = null;
    target.editText = null;
    target.btnAdd = null;
    target.btnReduce = null;
    target.btnReturnMylocation = null;
    target.mAmapView = null;
    target.rlSearch = null;
    target.rlNearby = null;
    target.rlMylocation = null;
    target.tvMylocation = null;
    target.tvDetail = null;
    target.rlMap = null;

    // Listeners are removed after the fields are nulled, using the copies kept in this object.
    viewBtnAdd.setOnClickListener(null);
    viewBtnAdd = null;
    viewBtnReduce.setOnClickListener(null);
    viewBtnReduce = null;
    viewBtnReturnMylocation.setOnClickListener(null);
    viewBtnReturnMylocation = null;
    viewRlSearch.setOnClickListener(null);
    viewRlSearch = null;
    viewRlNearby.setOnClickListener(null);
    viewRlNearby = null;
  }
}
