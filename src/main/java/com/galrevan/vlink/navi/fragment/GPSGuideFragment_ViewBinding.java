/*
 * Connects a GPSGuideFragment to the views of its inflated layout and later disconnects them. The
 * constructor looks up each view by resource id inside the given root and stores it in the
 * fragment's matching field. For the clickable views it also installs a debouncing listener that
 * forwards every click to the fragment's single onViewClicked method. Those clickable views are
 * kept here as well, because unbind must reach them again to remove the listeners. unbind works
 * once per binding: it clears the fragment's view fields, then detaches and drops the listeners,
 * and a second call throws.
 */
package com.galrevan.vlink.navi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.navi.AMapNaviView;
import com.galrevan.vlink.R;

/**
 * Implements ButterKnife's Unbinder so the fragment can release all bindings with one call; an
 * instance lives from construction until unbind and is never bound again.
 */
public class GPSGuideFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound. It is non-null exactly while bindings are live; unbind sets it to
     * null, and a later call tests it to detect a repeated unbind.
     */
    private GPSGuideFragment target;

    /**
     * Each clickable view is held here as a plain View, separate from the typed field on the
     * fragment, so unbind can still remove its click listener after the fragment's own fields have
     * been set to null.
     */
    private View btnContinueNaviView;
    private View btnRefreshView;
    private View btnStatusView;
    private View btnSeeallView;
    private View btnAddView;
    private View btnReduceView;
    private View btnSettingView;
    private View rlDbydView;
    private View rlBmsfView;
    private View rlBzgsView;
    private View rlGsyxView;
    private View btnDetailView;
    private View btnSimpleView;
    private View btnNovoiceView;
    private View btnAutoView;
    private View btnDayView;
    private View btnNightView;

    /**
     * Must run on the main thread, with source as the root of the fragment's inflated layout.
     * Every lookup is required: if an id is missing from source or the found view is not of the
     * stated class, ButterKnife throws an IllegalStateException whose message includes the quoted
     * field description. Fields and listeners set before the failing lookup stay in place, since
     * nothing is rolled back.
     */
    @UiThread
    public GPSGuideFragment_ViewBinding(final GPSGuideFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType does the lookup and the type check in one call; it is used for
        // views that need only a field and no listener.
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
        target.naviProgress = Utils.findRequiredViewAsType(source, R.id.navi_progress, "field 'naviProgress'", ProgressBar.class);
        target.ivGuide = Utils.findRequiredViewAsType(source, R.id.iv_guide, "field 'ivGuide'", ImageView.class);
        target.rlGuide = Utils.findRequiredViewAsType(source, R.id.rl_guide, "field 'rlGuide'", RelativeLayout.class);
        target.tvWeixing = Utils.findRequiredViewAsType(source, R.id.tv_weixing, "field 'tvWeixing'", TextView.class);
        target.tvJiashi = Utils.findRequiredViewAsType(source, R.id.tv_jiashi, "field 'tvJiashi'", TextView.class);
        target.llMihou = Utils.findRequiredViewAsType(source, R.id.ll_mihou, "field 'llMihou'", LinearLayout.class);
        target.tvCurStreet = Utils.findRequiredViewAsType(source, R.id.tv_curStreet, "field 'tvCurStreet'", TextView.class);
        target.llCurStreet = Utils.findRequiredViewAsType(source, R.id.ll_curStreet, "field 'llCurStreet'", LinearLayout.class);
        target.tvNextStreet = Utils.findRequiredViewAsType(source, R.id.tv_nextStreet, "field 'tvNextStreet'", TextView.class);
        target.preLocation = Utils.findRequiredViewAsType(source, R.id.pre_location, "field 'preLocation'", RelativeLayout.class);
        // Scratch variable reused for every clickable view: each is fetched untyped first and then
        // cast, so the same View object can be stored in a private field here and given a
        // listener.
        View view;
        // The description names both the field and the click method, so a missing btn_continueNavi
        // reports both bindings in the error.
        view = Utils.findRequiredView(source, R.id.btn_continueNavi, "field 'btnContinueNavi' and method 'onViewClicked'");
        target.btnContinueNavi = Utils.castView(view, R.id.btn_continueNavi, "field 'btnContinueNavi'", Button.class);
        // Kept for unbind; without this reference the listener set below could not be cleared.
        btnContinueNaviView = view;
        // With DebouncingOnClickListener, ButterKnife ignores further clicks on any debounced view
        // until a task posted by the accepted click has run on the main thread. A quick double tap
        // therefore does not reach onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The anonymous listener captures target, so the view holds a reference to the
                // fragment until unbind clears the listener. The clicked view is passed on so
                // onViewClicked receives which of the views was pressed.
                target.onViewClicked(p0);
            }
        });
        // naviView must be an AMapNaviView; any other widget at navi_view fails the type check
        // here.
        target.naviView = Utils.findRequiredViewAsType(source, R.id.navi_view, "field 'naviView'", AMapNaviView.class);
        target.ivSpeed = Utils.findRequiredViewAsType(source, R.id.iv_speed, "field 'ivSpeed'", ImageView.class);
        target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
        // The remaining clickable views follow the same four steps as btn_continueNavi: untyped
        // lookup, typed cast into the fragment field, storage in the private field, and a listener
        // forwarding to onViewClicked.
        view = Utils.findRequiredView(source, R.id.btn_refresh, "field 'btnRefresh' and method 'onViewClicked'");
        target.btnRefresh = Utils.castView(view, R.id.btn_refresh, "field 'btnRefresh'", Button.class);
        btnRefreshView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_status, "field 'btnStatus' and method 'onViewClicked'");
        target.btnStatus = Utils.castView(view, R.id.btn_status, "field 'btnStatus'", Button.class);
        btnStatusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_seeall, "field 'btnSeeall' and method 'onViewClicked'");
        target.btnSeeall = Utils.castView(view, R.id.btn_seeall, "field 'btnSeeall'", Button.class);
        btnSeeallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvScale = Utils.findRequiredViewAsType(source, R.id.tv_scale, "field 'tvScale'", TextView.class);
        target.ivScale = Utils.findRequiredViewAsType(source, R.id.iv_scale, "field 'ivScale'", ImageView.class);
        target.rlScale = Utils.findRequiredViewAsType(source, R.id.rl_scale, "field 'rlScale'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_add, "field 'btnAdd' and method 'onViewClicked'");
        target.btnAdd = Utils.castView(view, R.id.btn_add, "field 'btnAdd'", Button.class);
        btnAddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_reduce, "field 'btnReduce' and method 'onViewClicked'");
        target.btnReduce = Utils.castView(view, R.id.btn_reduce, "field 'btnReduce'", Button.class);
        btnReduceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // rlAddandreduce is bound without a listener, unlike btn_add and btn_reduce above it, so
        // clicks on the container itself are not forwarded.
        target.rlAddandreduce = Utils.findRequiredViewAsType(source, R.id.rl_addandreduce, "field 'rlAddandreduce'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_setting, "field 'btnSetting' and method 'onViewClicked'");
        target.btnSetting = Utils.castView(view, R.id.btn_setting, "field 'btnSetting'", Button.class);
        btnSettingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvNextdistance = Utils.findRequiredViewAsType(source, R.id.tv_nextdistance, "field 'tvNextdistance'", TextView.class);
        target.tvMihou = Utils.findRequiredViewAsType(source, R.id.tv_mihou, "field 'tvMihou'", TextView.class);
        // Click routing is not limited to buttons: rl_dbyd and the three RelativeLayouts after it
        // also forward their clicks to onViewClicked.
        view = Utils.findRequiredView(source, R.id.rl_dbyd, "field 'rlDbyd' and method 'onViewClicked'");
        target.rlDbyd = Utils.castView(view, R.id.rl_dbyd, "field 'rlDbyd'", RelativeLayout.class);
        rlDbydView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_bmsf, "field 'rlBmsf' and method 'onViewClicked'");
        target.rlBmsf = Utils.castView(view, R.id.rl_bmsf, "field 'rlBmsf'", RelativeLayout.class);
        rlBmsfView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_bzgs, "field 'rlBzgs' and method 'onViewClicked'");
        target.rlBzgs = Utils.castView(view, R.id.rl_bzgs, "field 'rlBzgs'", RelativeLayout.class);
        rlBzgsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_gsyx, "field 'rlGsyx' and method 'onViewClicked'");
        target.rlGsyx = Utils.castView(view, R.id.rl_gsyx, "field 'rlGsyx'", RelativeLayout.class);
        rlGsyxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_detail, "field 'btnDetail' and method 'onViewClicked'");
        target.btnDetail = Utils.castView(view, R.id.btn_detail, "field 'btnDetail'", Button.class);
        btnDetailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_simple, "field 'btnSimple' and method 'onViewClicked'");
        target.btnSimple = Utils.castView(view, R.id.btn_simple, "field 'btnSimple'", Button.class);
        btnSimpleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_novoice, "field 'btnNovoice' and method 'onViewClicked'");
        target.btnNovoice = Utils.castView(view, R.id.btn_novoice, "field 'btnNovoice'", Button.class);
        btnNovoiceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_auto, "field 'btnAuto' and method 'onViewClicked'");
        target.btnAuto = Utils.castView(view, R.id.btn_auto, "field 'btnAuto'", Button.class);
        btnAutoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_day, "field 'btnDay' and method 'onViewClicked'");
        target.btnDay = Utils.castView(view, R.id.btn_day, "field 'btnDay'", Button.class);
        btnDayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_night, "field 'btnNight' and method 'onViewClicked'");
        target.btnNight = Utils.castView(view, R.id.btn_night, "field 'btnNight'", Button.class);
        btnNightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The bindings from here to the end of the constructor are display-only and get no
        // listeners, so no private reference is kept for them.
        target.llSetting = Utils.findRequiredViewAsType(source, R.id.ll_setting, "field 'llSetting'", LinearLayout.class);
        target.llLeftInfo = Utils.findRequiredViewAsType(source, R.id.ll_leftInfo, "field 'llLeftInfo'", LinearLayout.class);
        target.ivTurnpic = Utils.findRequiredViewAsType(source, R.id.iv_turnpic, "field 'ivTurnpic'", ImageView.class);
        target.tvPicdistance = Utils.findRequiredViewAsType(source, R.id.tv_picdistance, "field 'tvPicdistance'", TextView.class);
        target.tvPicmihou = Utils.findRequiredViewAsType(source, R.id.tv_picmihou, "field 'tvPicmihou'", TextView.class);
        target.tvPicnextload = Utils.findRequiredViewAsType(source, R.id.tv_picnextload, "field 'tvPicnextload'", TextView.class);
        target.rlPictext = Utils.findRequiredViewAsType(source, R.id.rl_pictext, "field 'rlPictext'", RelativeLayout.class);
        target.ivLukoupic = Utils.findRequiredViewAsType(source, R.id.iv_lukoupic, "field 'ivLukoupic'", ImageView.class);
        target.llLukoupic = Utils.findRequiredViewAsType(source, R.id.ll_lukoupic, "field 'llLukoupic'", LinearLayout.class);
        target.rlSpeed = Utils.findRequiredViewAsType(source, R.id.rl_speed, "field 'rlSpeed'", RelativeLayout.class);
        target.tvScale2 = Utils.findRequiredViewAsType(source, R.id.tv_scale2, "field 'tvScale2'", TextView.class);
        target.ivScale2 = Utils.findRequiredViewAsType(source, R.id.iv_scale2, "field 'ivScale2'", ImageView.class);
        target.rlScale2 = Utils.findRequiredViewAsType(source, R.id.rl_scale2, "field 'rlScale2'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The field is copied to a local and cleared before any other work, so a second call hits
        // the null check and throws instead of repeating the cleanup.
        GPSGuideFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fragment's fields lets the old view tree be garbage collected while the
        // fragment object itself lives on; fragment code that reads these fields after unbind sees
        // null.
        target.tvTime = null;
        target.tvDistance = null;
        target.naviProgress = null;
        target.ivGuide = null;
        target.rlGuide = null;
        target.tvWeixing = null;
        target.tvJiashi = null;
        target.llMihou = null;
        target.tvCurStreet = null;
        target.llCurStreet = null;
        target.tvNextStreet = null;
        target.preLocation = null;
        target.btnContinueNavi = null;
        target.naviView = null;
        target.ivSpeed = null;
        target.tvSpeed = null;
        target.btnRefresh = null;
        target.btnStatus = null;
        target.btnSeeall = null;
        target.tvScale = null;
        target.ivScale = null;
        target.rlScale = null;
        target.btnAdd = null;
        target.btnReduce = null;
        target.rlAddandreduce = null;
        target.btnSetting = null;
        target.tvNextdistance = null;
        target.tvMihou = null;
        target.rlDbyd = null;
        target.rlBmsf = null;
        target.rlBzgs = null;
        target.rlGsyx = null;
        target.btnDetail = null;
        target.btnSimple = null;
        target.btnNovoice = null;
        target.btnAuto = null;
        target.btnDay = null;
        target.btnNight = null;
        target.llSetting = null;
        target.llLeftInfo = null;
        target.ivTurnpic = null;
        target.tvPicdistance = null;
        target.tvPicmihou = null;
        target.tvPicnextload = null;
        target.rlPictext = null;
        target.ivLukoupic = null;
        target.llLukoupic = null;
        target.rlSpeed = null;
        target.tvScale2 = null;
        target.ivScale2 = null;
        target.rlScale2 = null;

        // Removing each listener breaks the chain from the view to the anonymous listener and
        // through it to the fragment; the private reference is dropped afterwards.
        btnContinueNaviView.setOnClickListener(null);
        btnContinueNaviView = null;
        btnRefreshView.setOnClickListener(null);
        btnRefreshView = null;
        btnStatusView.setOnClickListener(null);
        btnStatusView = null;
        btnSeeallView.setOnClickListener(null);
        btnSeeallView = null;
        btnAddView.setOnClickListener(null);
        btnAddView = null;
        btnReduceView.setOnClickListener(null);
        btnReduceView = null;
        btnSettingView.setOnClickListener(null);
        btnSettingView = null;
        rlDbydView.setOnClickListener(null);
        rlDbydView = null;
        rlBmsfView.setOnClickListener(null);
        rlBmsfView = null;
        rlBzgsView.setOnClickListener(null);
        rlBzgsView = null;
        rlGsyxView.setOnClickListener(null);
        rlGsyxView = null;
        btnDetailView.setOnClickListener(null);
        btnDetailView = null;
        btnSimpleView.setOnClickListener(null);
        btnSimpleView = null;
        btnNovoiceView.setOnClickListener(null);
        btnNovoiceView = null;
        btnAutoView.setOnClickListener(null);
        btnAutoView = null;
        btnDayView.setOnClickListener(null);
        btnDayView = null;
        // This last pair mirrors the last listener the constructor installed. A new clickable
        // binding needs a matching pair here, or its listener keeps the fragment reachable from
        // the view.
        btnNightView.setOnClickListener(null);
        btnNightView = null;

    }
}
