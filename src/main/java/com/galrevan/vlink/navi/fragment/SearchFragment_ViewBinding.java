/*
 * Connects a SearchFragment to its search layout. The constructor looks up twenty-two views by id
 * into the fragment's fields and attaches click listeners to thirteen of them. Twelve of those
 * listeners forward the tapped view to onViewClicked(View), while rl_clearHistory calls a separate
 * no-argument onViewClicked(). Each view with a listener is also kept in a field here, so unbind
 * can remove the listeners after it has nulled the fragment's fields; unbind works only once and
 * throws on a repeat call. The constructor stops at the first missing or mistyped view, so the
 * layout must contain every id used below.
 */
package com.galrevan.vlink.navi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galrevan.vlink.R;

public class SearchFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that null is how a repeated unbind call is detected.
   */
  private SearchFragment target;
  /**
   * One reference per view that received a listener, thirteen in all, so unbind can still reach
   * them after the fragment's fields are set to null.
   */
  private View viewBtnDelete;
  private View viewBtnSearch;
  private View viewRlOail;
  private View viewRlP;
  private View viewRlScene;
  private View viewRlHostel;
  private View viewRlFood;
  private View viewRlMore;
  private View viewRlBtnEdithome;
  private View viewRlHome;
  private View viewRlCompany;
  private View viewRlEditcompany;
  private View viewRlClearHistory;

  /**
   * Must run on the UI thread, with source being the inflated root that contains every id below.
   */
  @UiThread
  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    View view;
    // Views bound by findRequiredViewAsType are type-checked but receive no listener, so unbind
    // only nulls their fields.
    target.edittext = Utils.findRequiredViewAsType(source, R.id.edittext, "field 'edittext'", EditText.class);
    // findRequiredView throws with this description when the id is missing; castView then throws
    // if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'onViewClicked'");
    target.btnDelete = Utils.castView(view, R.id.btn_delete, "field 'btnDelete'", Button.class);
    viewBtnDelete = view;
    // The debouncing listener filters rapid repeat taps, and doClick hands the tapped view on so
    // the shared handler can tell which control fired.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // btnSearch is wired exactly like btnDelete; the two are told apart only inside onViewClicked.
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'btnSearch' and method 'onViewClicked'");
    target.btnSearch = Utils.castView(view, R.id.btn_search, "field 'btnSearch'", Button.class);
    viewBtnSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The panels below follow the same pattern: look up, cast to RelativeLayout, remember the
    // view, attach the forwarding listener.
    view = Utils.findRequiredView(source, R.id.rl_oail, "field 'rlOail' and method 'onViewClicked'");
    target.rlOail = Utils.castView(view, R.id.rl_oail, "field 'rlOail'", RelativeLayout.class);
    viewRlOail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_p, "field 'rlP' and method 'onViewClicked'");
    target.rlP = Utils.castView(view, R.id.rl_p, "field 'rlP'", RelativeLayout.class);
    viewRlP = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // rl_nearby is cast to LinearLayout here and gets no listener from this binding.
    target.rlNearby = Utils.findRequiredViewAsType(source, R.id.rl_nearby, "field 'rlNearby'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_scene, "field 'rlScene' and method 'onViewClicked'");
    target.rlScene = Utils.castView(view, R.id.rl_scene, "field 'rlScene'", RelativeLayout.class);
    viewRlScene = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_hostel, "field 'rlHostel' and method 'onViewClicked'");
    target.rlHostel = Utils.castView(view, R.id.rl_hostel, "field 'rlHostel'", RelativeLayout.class);
    viewRlHostel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_food, "field 'rlFood' and method 'onViewClicked'");
    target.rlFood = Utils.castView(view, R.id.rl_food, "field 'rlFood'", RelativeLayout.class);
    viewRlFood = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_more, "field 'rlMore' and method 'onViewClicked'");
    target.rlMore = Utils.castView(view, R.id.rl_more, "field 'rlMore'", RelativeLayout.class);
    viewRlMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Both list views are only stored; no adapters or item listeners are set here.
    target.autoListview = Utils.findRequiredViewAsType(source, R.id.auto_listview, "field 'autoListview'", ListView.class);
    target.historyListview = Utils.findRequiredViewAsType(source, R.id.history_listview, "field 'historyListview'", ListView.class);
    target.tvHomeaddress = Utils.findRequiredViewAsType(source, R.id.tv_homeaddress, "field 'tvHomeaddress'", TextView.class);
    // btnEdithome is bound without a listener; the click handler is attached to the
    // rl_btn_edithome panel instead.
    target.btnEdithome = Utils.findRequiredViewAsType(source, R.id.btn_edithome, "field 'btnEdithome'", Button.class);
    view = Utils.findRequiredView(source, R.id.rl_btn_edithome, "field 'rlBtnEdithome' and method 'onViewClicked'");
    target.rlBtnEdithome = Utils.castView(view, R.id.rl_btn_edithome, "field 'rlBtnEdithome'", RelativeLayout.class);
    viewRlBtnEdithome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_home, "field 'rlHome' and method 'onViewClicked'");
    target.rlHome = Utils.castView(view, R.id.rl_home, "field 'rlHome'", RelativeLayout.class);
    viewRlHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvCompany = Utils.findRequiredViewAsType(source, R.id.tv_company, "field 'tvCompany'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_company, "field 'rlCompany' and method 'onViewClicked'");
    target.rlCompany = Utils.castView(view, R.id.rl_company, "field 'rlCompany'", RelativeLayout.class);
    viewRlCompany = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Likewise btnEditcompany has no listener of its own, while rl_editcompany below gets one.
    target.btnEditcompany = Utils.findRequiredViewAsType(source, R.id.btn_editcompany, "field 'btnEditcompany'", Button.class);
    view = Utils.findRequiredView(source, R.id.rl_editcompany, "field 'rlEditcompany' and method 'onViewClicked'");
    target.rlEditcompany = Utils.castView(view, R.id.rl_editcompany, "field 'rlEditcompany'", RelativeLayout.class);
    viewRlEditcompany = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvCompanyaddress = Utils.findRequiredViewAsType(source, R.id.tv_companyaddress, "field 'tvCompanyaddress'", TextView.class);
    // Unlike the others, doClick here discards p0, so renaming or removing the no-argument
    // overload affects only this binding.
    view = Utils.findRequiredView(source, R.id.rl_clearHistory, "field 'rlClearHistory' and method 'onViewClicked'");
    target.rlClearHistory = Utils.castView(view, R.id.rl_clearHistory, "field 'rlClearHistory'", RelativeLayout.class);
    viewRlClearHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  /**
   * The fragment's fields are nulled before listeners are removed; that order works because the
   * listeners are reached through this object's own references, not the fragment's.
   */
  @Override
  @CallSuper
  public void unbind() {
    SearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail at the check above instead of with a
    // NullPointerException on the view references.
    this.target = null;

    // Nulling these drops the fragment's references to the views of this layout, so the fields
    // must not be read after unbind.
    target.edittext = null;
    target.btnDelete = null;
    target.btnSearch = null;
    target.rlOail = null;
    target.rlP = null;
    target.rlNearby = null;
    target.rlScene = null;
    target.rlHostel = null;
    target.rlFood = null;
    target.rlMore = null;
    target.autoListview = null;
    target.historyListview = null;
    target.tvHomeaddress = null;
    target.btnEdithome = null;
    target.rlBtnEdithome = null;
    target.rlHome = null;
    target.tvCompany = null;
    target.rlCompany = null;
    target.btnEditcompany = null;
    target.rlEditcompany = null;
    target.tvCompanyaddress = null;
    target.rlClearHistory = null;

    // Removing each listener releases the view's hold on the listener, which captured the fragment
    // as target.
    viewBtnDelete.setOnClickListener(null);
    viewBtnDelete = null;
    viewBtnSearch.setOnClickListener(null);
    viewBtnSearch = null;
    viewRlOail.setOnClickListener(null);
    viewRlOail = null;
    viewRlP.setOnClickListener(null);
    viewRlP = null;
    viewRlScene.setOnClickListener(null);
    viewRlScene = null;
    viewRlHostel.setOnClickListener(null);
    viewRlHostel = null;
    viewRlFood.setOnClickListener(null);
    viewRlFood = null;
    viewRlMore.setOnClickListener(null);
    viewRlMore = null;
    // viewRlBtnEdithome holds the panel, not btnEdithome, which never had a listener to remove.
    viewRlBtnEdithome.setOnClickListener(null);
    viewRlBtnEdithome = null;
    viewRlHome.setOnClickListener(null);
    viewRlHome = null;
    viewRlCompany.setOnClickListener(null);
    viewRlCompany = null;
    viewRlEditcompany.setOnClickListener(null);
    viewRlEditcompany = null;
    viewRlClearHistory.setOnClickListener(null);
    viewRlClearHistory = null;
  }
}
