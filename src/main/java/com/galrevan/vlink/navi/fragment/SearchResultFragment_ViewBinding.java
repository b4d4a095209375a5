/*
 * Binds the views of a SearchResultFragment's layout to that fragment's fields, and clears them
 * again. The constructor looks up each view by id in source and casts it to the field's type.
 * unbind nulls the same five fields and may run once per binding.
 */
package com.galrevan.vlink.navi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps.TextureMapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galrevan.vlink.R;

public class SearchResultFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind. After that it is null, which marks the binding as spent, so a second unbind
   * throws.
   */
  private SearchResultFragment target;

  @UiThread
  public SearchResultFragment_ViewBinding(SearchResultFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from source or the
    // view has another type, so a layout mismatch fails at bind time rather than as a later null.
    target.mAmapMapView = Utils.findRequiredViewAsType(source, R.id.mAmapMapView, "field 'mAmapMapView'", TextureMapView.class);
    target.searchListview = Utils.findRequiredViewAsType(source, R.id.search_listview, "field 'searchListview'", PullToRefreshListView.class);
    target.tvNoSearchResult = Utils.findRequiredViewAsType(source, R.id.tv_noSearchResult, "field 'tvNoSearchResult'", TextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    target.btnGotohere = Utils.findRequiredViewAsType(source, R.id.btn_gotohere, "field 'btnGotohere'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAmapMapView = null;
    target.searchListview = null;
    target.tvNoSearchResult = null;
    target.loading = null;
    target.btnGotohere = null;
  }
}
