/*
 * Shows a turn-by-turn driving guidance screen on an AMap navigation view, from the device
 * position held in NaviConfig to an "endpoint" passed in the fragment arguments. onCreateView
 * binds the views, configures the navigation view, registers this fragment as navigation and view
 * listener, then applies saved preferences. When the navigation SDK reports successful
 * initialisation, recalcuLate computes the first route, and a successful calculation starts
 * guidance. Navigation callbacks then push speed, remaining time and distance, street names and
 * turn icons into the bound views, the icons through a Handler. A settings panel toggles four
 * route preferences, voice mode and day/night style, saving each change to shared preferences and
 * recalculating the route when the panel closes with changed route preferences.
 */
package com.galrevan.vlink.navi.fragment;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.RouteOverlayOptions;
import com.amap.api.services.core.LatLonPoint;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.draritix.net.link.location.LocationThread;
import com.galrevan.vlink.BaseFragment;
import com.galrevan.vlink.R;
import com.galrevan.vlink.application.MyApplication;
import com.galrevan.vlink.navi.constant.NaviConfig;
import com.galrevan.vlink.navi.utils.MSharePreferenceUtil;
import com.galrevan.vlink.navi.utils.MapUtils;
import com.galrevan.vlink.navi.utils.NetUtil;
import com.galrevan.vlink.navi.view.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves both as the navigation listener, which gets route and guidance events, and as the
 * navigation-view listener, which gets display-mode changes. Many callbacks of both interfaces
 * have empty bodies, and only those with bodies below change the screen.
 */
public class GPSGuideFragment extends BaseFragment implements AMapNaviListener,  AMapNaviViewListener {

    @BindView(R.id.navi_view)
    AMapNaviView naviView;
    @BindView(R.id.tv_speed)
    TextView tvSpeed;
    @BindView(R.id.rl_speed)
    RelativeLayout rlSpeed;
    @BindView(R.id.tv_scale)
    TextView tvScale;
    @BindView(R.id.iv_scale)
    ImageView ivScale;
    @BindView(R.id.rl_scale)
    RelativeLayout rlScale;
    @BindView(R.id.iv_guide)
    ImageView ivGuide;
    @BindView(R.id.tv_curStreet)
    TextView tvCurStreet;
    @BindView(R.id.ll_curStreet)
    LinearLayout llCurStreet;
    @BindView(R.id.tv_weixing)
    TextView tvWeixing;
    @BindView(R.id.tv_jiashi)
    TextView tvJiashi;
    @BindView(R.id.tv_nextdistance)
    TextView tvNextdistance;
    @BindView(R.id.tv_mihou)
    TextView tvMihou;
    @BindView(R.id.ll_mihou)
    LinearLayout llMihou;
    @BindView(R.id.tv_nextStreet)
    TextView tvNextStreet;
    @BindView(R.id.btn_simple)
    Button btnSimple;
    @BindView(R.id.btn_novoice)
    Button btnNovoice;
    @BindView(R.id.btn_detail)
    Button btnDetail;
    @BindView(R.id.ll_setting)
    LinearLayout llSetting;
    @BindView(R.id.btn_reduce)
    Button btnReduce;
    @BindView(R.id.btn_add)
    Button btnAdd;
    @BindView(R.id.rl_addandreduce)
    RelativeLayout rlAddandreduce;
    @BindView(R.id.btn_seeall)
    Button btnSeeall;
    @BindView(R.id.btn_status)
    Button btnStatus;
    @BindView(R.id.btn_refresh)
    Button btnRefresh;
    @BindView(R.id.btn_continueNavi)
    Button btnContinueNavi;
    @BindView(R.id.btn_setting)
    Button btnSetting;
    @BindView(R.id.iv_speed)
    ImageView ivSpeed;
    @BindView(R.id.pre_location)
    RelativeLayout preLocation;
    @BindView(R.id.iv_lukoupic)
    ImageView ivLukoupic;
    @BindView(R.id.ll_lukoupic)
    LinearLayout llLukoupic;
    @BindView(R.id.tv_picdistance)
    TextView tvPicdistance;
    @BindView(R.id.tv_picnextload)
    TextView tvPicnextload;
    @BindView(R.id.iv_turnpic)
    ImageView ivTurnpic;
    @BindView(R.id.tv_picmihou)
    TextView tvPicmihou;
    @BindView(R.id.tv_distance)
    TextView tvDistance;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.rl_dbyd)
    RelativeLayout rlDbyd;
    @BindView(R.id.rl_bmsf)
    RelativeLayout rlBmsf;
    @BindView(R.id.rl_bzgs)
    RelativeLayout rlBzgs;
    @BindView(R.id.rl_gsyx)
    RelativeLayout rlGsyx;
    @BindView(R.id.btn_day)
    Button btnDay;
    @BindView(R.id.btn_night)
    Button btnNight;
    @BindView(R.id.btn_auto)
    Button btnAuto;
    @BindView(R.id.navi_progress)
    ProgressBar naviProgress;
    @BindView(R.id.ll_leftInfo)
    LinearLayout llLeftInfo;
    @BindView(R.id.iv_scale2)
    ImageView ivScale2;
    @BindView(R.id.tv_scale2)
    TextView tvScale2;
    @BindView(R.id.rl_scale2)
    RelativeLayout rlScale2;
    @BindView(R.id.rl_guide)
    RelativeLayout rlGuide;
    @BindView(R.id.rl_pictext)
    RelativeLayout rlPictext;
    /**
     * Returned by ButterKnife.bind and kept so that onDestroyView can unbind the views.
     */
    Unbinder unbinder;

    /**
     * Obtained from AMapNavi.getInstance with the application instance in initNavi. It calculates
     * routes, runs guidance and drives the voice, and onDestroyView stops it, detaches this
     * listener from it and destroys it.
     */
    AMapNavi mAMapNavi;
    /**
     * The map behind naviView. It is null before initNavi and after onDestroyView, which is why
     * the traffic toggle checks it before use.
     */
    private AMap mAmap;
    private UiSettings mUiSettings;

    /**
     * One options object, read from naviView in initNavi and reused by every later setViewOptions
     * call. The bitmaps, zoom and tilt set there therefore persist when clicks change only night
     * mode or the camera bubble.
     */
    AMapNaviViewOptions options;
    RouteOverlayOptions routeOverlayOptions;
    /**
     * The start is the stored device position and the end is the endpoint argument; getdata sets
     * both before the first route is calculated.
     */
    private NaviLatLng navistart, naviend;
    /**
     * After recalcuLate clears and refills them, the start and end lists each hold exactly one
     * point. wayList stays empty in this class, so routes carry no via points.
     */
    private List<NaviLatLng> startList = new ArrayList<NaviLatLng>();
    private List<NaviLatLng> endList = new ArrayList<NaviLatLng>();
    private List<NaviLatLng> wayList = new ArrayList<NaviLatLng>();
    private LatLonPoint endpoint;
    private LocationThread locationThread;
    /**
     * Receives icon types from onNaviInfoUpdate as message codes and swaps the turn images on the
     * thread that built it in setTurnIcon.
     */
    private Handler turnHandler;
    /**
     * The current route preferences passed to strategyConvert. recalcuLate loads them from
     * preferences, and the settings toggles change them and save each change at once.
     */
    private boolean congestion, avoidhightspeed, cost, hightspeed;
    /**
     * Copies of the four preferences, taken when the settings panel opens. doBackKey compares them
     * with the current values to decide whether a new route is needed.
     */
    private boolean congestion_first, avoidhightspeed_first, cost_first, hightspeed_first;
    /**
     * The remaining distance of the current step from the latest onNaviInfoUpdate, cached so that
     * showCross can label the junction image. It is 0 until the first update.
     */
    private int remainDistance;
    /**
     * The latest next road name, cached for showCross for the same reason. It is null until the
     * first navigation info arrives.
     */
    String nextStreet;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Order matters here. Views must be bound before initNavi uses naviView. initNavi must
        // create mAmap and mAMapNavi before setlistener registers on them, and resetDefaultUI then
        // applies the saved voice and day/night settings over their defaults. getdata must fill
        // navistart and naviend before recalcuLate builds the route.
        View view = inflater.inflate(R.layout.fragment_gpsguide, container, false);
        unbinder = ButterKnife.bind(this, view);
        initNavi(savedInstanceState);
        setlistener();
        resetDefaultUI();
        setTurnIcon();
        getdata();
        return view;
    }

    private void getdata() {
        // The caller must put a LatLonPoint under "endpoint" in the arguments. Without it,
        // endpoint is null and building naviend throws a NullPointerException.
        endpoint = getArguments().getParcelable("endpoint");
        // The start is read from the static NaviConfig coordinates once, at view creation, so a
        // later change to them does not move the route of this view.
        navistart = new NaviLatLng(NaviConfig.myLatitude, NaviConfig.myLongitude);
        naviend = new NaviLatLng(endpoint.getLatitude(), endpoint.getLongitude());
    }

    private void setlistener() {

        // This fragment receives both kinds of events. setUseInnerVoice(true) here is the default,
        // which resetDefaultUI then turns off when no-voice was saved.
        naviView.setAMapNaviViewListener(this);
        mAMapNavi.addAMapNaviListener(this);
        mAMapNavi.setUseInnerVoice(true);
        // Camera moves refresh both scale labels. Of the gestures, only scrolling changes the
        // screen.
        mAmap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The float zoom is cut to an int before the lookup, so 16.7 and 16.2 both give
                // the scale text for 16. Both scale labels always get the same text.
                int loczoom = (int) mAmap.getCameraPosition().zoom;
                tvScale.setText(MapUtils.getScaleDesc(loczoom));
                tvScale2.setText(MapUtils.getScaleDesc(loczoom));
            }
        });
        mAmap.setAMapGestureListener(new AMapGestureListener() {
            @Override
            public void onDoubleTap(float v, float v1) {

            }

            @Override
            public void onSingleTap(float v, float v1) {

            }

            @Override
            public void onFling(float v, float v1) {

            }

            @Override
            public void onScroll(float v, float v1) {
                // Scrolling the map shows the refresh, traffic and continue buttons and the zoom
                // controls, and hides the scale and see-all. onNaviViewShowMode with mode 1
                // reverses all six changes.
                btnRefresh.setVisibility(View.VISIBLE);
                btnStatus.setVisibility(View.VISIBLE);
                btnContinueNavi.setVisibility(View.VISIBLE);
                rlScale.setVisibility(View.GONE);
                btnSeeall.setVisibility(View.GONE);
                rlAddandreduce.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLongPress(float v, float v1) {

            }

            @Override
            public void onDown(float v, float v1) {

            }

            @Override
            public void onUp(float v, float v1) {

            }

            @Override
            public void onMapStable() {

            }
        });
    }


    private void initNavi(Bundle savedInstanceState) {
        // naviView gets onCreate with the saved state first, as the AMap view lifecycle expects,
        // before options or the map are read from it. onPause, onResume and onDestroyView forward
        // the rest of its lifecycle.
        naviView.onCreate(savedInstanceState);
        options = naviView.getViewOptions();
        // The SDK's own layout and traffic bar are hidden. The speed, distance and street text
        // shown on screen come from this fragment's views, which onNaviInfoUpdate fills.
        options.setLayoutVisible(false);
        options.setTrafficBarEnabled(false);
        options.setAutoLockCar(true);//设置是否实时锁车  true 实时锁车 false 不实时锁车
        // The initial day or night style follows the local hour, as computed by isNightTime.
        if (isNightTime()) {
            options.setNaviNight(true);
        } else {
            options.setNaviNight(false);
        }
        options.setAfterRouteAutoGray(true);
        options.setTrafficLine(true);//设置是否显示路况 画路况线
        options.setLeaderLineEnabled(Color.parseColor("#e52e37"));//设置智能利导线的颜色
        options.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.mycar));
        // Tilt 15 and zoom 16 set the starting camera for the locked car view.
        options.setTilt(15);
        options.setZoom(16);
        options.setModeCrossDisplayShow(false);
        options.setScreenAlwaysBright(true);
        // Sets how the route is drawn: one bitmap for each traffic state from unknown to very
        // jammed, a line width of 70f and a custom arrow colour. These are attached to options
        // below, and setViewOptions applies everything at once.
        routeOverlayOptions = new RouteOverlayOptions();
        routeOverlayOptions.setArrowColor(Color.parseColor("#69acff"));
        routeOverlayOptions.setArrowOnTrafficRoute(BitmapFactory.decodeResource(getResources(), R.mipmap.position_map_icon_start));
        routeOverlayOptions.setUnknownTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_road_blue_arrow));
        routeOverlayOptions.setSmoothTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_road_green_arrow));
        routeOverlayOptions.setSlowTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_road_yellow_arrow));
        routeOverlayOptions.setJamTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_bad));
        routeOverlayOptions.setVeryJamTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_serious));
        routeOverlayOptions.setLineWidth(70f);
        options.setFourCornersBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.fourconer));
        options.setEndPointBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.navi_end));
        options.setStartPointBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.whitepoint));
        options.setRouteOverlayOptions(routeOverlayOptions);
        naviView.setViewOptions(options);

        // mAmap is null on each new view (onDestroyView clears it), so the map of this view is used.
        if (mAmap == null) {
            mAmap = naviView.getMap();

        }
        mUiSettings = mAmap.getUiSettings();
        mUiSettings.setLogoBottomMargin(-50);//隐藏logo

        mAMapNavi = AMapNavi.getInstance(MyApplication.getInstance());

        mAmap.setTrafficEnabled(true);
        // The traffic button starts selected to match setTrafficEnabled(true) above, because
        // onViewClicked reads selected as traffic on.
        btnStatus.setSelected(true);
    }


    /**
     * doBack has no body. This fragment's back logic is in doBackKey.
     */
    @Override
    public void doBack() {

    }

    @Override
    public void doBackKey() {
        // A back press first closes an open settings panel, and recalculates only if a route
        // preference changed since the panel opened. Otherwise, when isShow() is true, a dialog
        // asks for confirmation before leaving.
        Log.e("DTQ", "GPSguideFragment Doback");
        if (llSetting.getVisibility() == View.VISIBLE) {
            llSetting.setVisibility(View.GONE);
            // A pair differs only when that preference was toggled an odd number of times. For
            // example, opening with congestion false and tapping rl_dbyd once gives true, so the
            // route is recalculated.
            if (!boolenIsSame(congestion_first, congestion) || !boolenIsSame(cost_first, cost) || !boolenIsSame(avoidhightspeed_first, avoidhightspeed) || !boolenIsSame(hightspeed_first, hightspeed)) {
                recalceroute();
            }
        } else if (isShow()) {
            showMydialog();
        }


    }

    private void showMydialog() {
        // The negative button only closes the dialog. The positive button asks the parent fragment
        // to pop all of its stack, so this fragment must be nested in a BaseFragment parent or the
        // cast fails.
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle("退出导航吗？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseFragment) getParentFragment()).popALLStack();
                Log.e("DTQ", "Gpsguidfragemnt doback");
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Plain equality of two booleans, so its negation in doBackKey is true only when the two
     * values differ.
     */
    private boolean boolenIsSame(boolean A, boolean B) {
        return A == B;
    }

    private void recalceroute() {

        // Nothing happens when all four preferences are false: no dialog is shown, nothing is
        // cleared and no new route is calculated.
        if (congestion || hightspeed || cost || avoidhightspeed) {

            // Two combinations are refused with a toast and no recalculation: avoidhightspeed with
            // hightspeed, and cost with hightspeed.
            if (avoidhightspeed && hightspeed) {
                showShortToast("不能同时选择不走高速与高速优先");
            } else if (cost && hightspeed) {
                showShortToast("不能同时选择高速优先与避免收费");
            } else {
                // The map is cleared and a progress dialog is shown before recalculation. The
                // AMapCalcRouteResult success or failure callback dismisses the dialog.
                mAmap.clear();
                showDialog("算路中，请稍后... ");
                int strategyFlag_select = 0;
                // If strategyConvert throws, strategy stays 0 and reCalculateRoute still runs with
                // it.
                try {
                    strategyFlag_select = mAMapNavi.strategyConvert(congestion, avoidhightspeed, cost, hightspeed, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAMapNavi.reCalculateRoute(strategyFlag_select);
            }
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // The navigation view receives the fragment's pause and resume, so its map follows the
        // fragment lifecycle.
        naviView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        naviView.onResume();
    }

    @Override
    public void onDestroyView() {
        // Teardown runs in this order: the view is destroyed, guidance is stopped, the views are
        // unbound, the map reference is dropped, pending turn messages are removed, the listener
        // is removed and the navigation instance is destroyed. The listener is removed before
        // destroy so that no later callback reaches the unbound views.
        super.onDestroyView();
        if (naviView != null) {
            naviView.onDestroy();
        }
        mAMapNavi.stopNavi();
        unbinder.unbind();
        // The traffic toggle checks for this null before it uses the map.
        mAmap = null;
        // A turn icon still queued would reach the unbound views; setTurnIcon makes a new handler.
        turnHandler.removeCallbacksAndMessages(null);
        mAMapNavi.removeAMapNaviListener(this);
        mAMapNavi.destroy();

    }

    @OnClick({R.id.btn_reduce, R.id.btn_seeall, R.id.btn_continueNavi, R.id.btn_add, R.id.btn_auto, R.id.btn_status, R.id.btn_refresh, R.id.btn_detail, R.id.btn_setting, R.id.rl_dbyd, R.id.rl_bmsf, R.id.rl_bzgs, R.id.btn_novoice, R.id.rl_gsyx, R.id.btn_simple, R.id.btn_night, R.id.btn_day})
    public void onViewClicked(View view) {
        // A single handler serves every view listed in @OnClick. An id with no matching case falls
        // to default and does nothing.
        switch (view.getId()) {
            case R.id.btn_reduce:
                mAmap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.btn_add:
                mAmap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.btn_seeall:
                // Selected means the route overview is showing. A tap then returns to the locked
                // car view with camera bubbles on, while an unselected tap switches to the
                // overview with camera bubbles off. Either way, the selection flips afterwards.
                if (btnSeeall.isSelected()) {
                    naviView.recoverLockMode();
                    options.setCameraBubbleShow(true);
                    naviView.setViewOptions(options);
                } else {
                    naviView.displayOverview();
                    options.setCameraBubbleShow(false);
                    naviView.setViewOptions(options);
                }
                btnSeeall.setSelected(btnSeeall.isSelected() ? false : true);
                break;
            case R.id.btn_continueNavi:
                // Returns to the locked car view, hides the buttons that onScroll showed and
                // resets see-all. INVISIBLE keeps the layout space of the continue button, while
                // GONE removes the other two buttons.
                naviView.recoverLockMode();
                btnRefresh.setVisibility(View.GONE);
                btnStatus.setVisibility(View.GONE);
                btnContinueNavi.setVisibility(View.INVISIBLE);
                btnSeeall.setSelected(false);
                break;
            case R.id.btn_day:
                // setDayNightMode takes the selection in auto, night, day order but saves in day,
                // night, auto order. For btn_day the third and fourth arguments are true, so day
                // is selected and btn_day is saved.
                setDayNightMode(false, false, true, true, false, false);
                options.setNaviNight(false);
                naviView.setViewOptions(options);
                break;
            case R.id.btn_night:
                // For btn_night the second and fifth arguments are true, which selects night and
                // saves btn_night.
                setDayNightMode(false, true, false, false, true, false);
                options.setNaviNight(true);
                naviView.setViewOptions(options);
                break;
            case R.id.btn_auto:
                // For btn_auto the first and sixth arguments are true, and the style follows
                // isNightTime at the moment of the tap.
                setDayNightMode(true, false, false, false, false, true);
                if (isNightTime()) {
                    options.setNaviNight(true);
                } else {
                    options.setNaviNight(false);
                }

                naviView.setViewOptions(options);
                break;
            case R.id.btn_status:
                // Selected means traffic is shown, so a tap on a selected button turns traffic
                // off, and the flip below deselects the button.
                if (btnStatus.isSelected()) {
                    if (mAmap != null) {
                        mAmap.setTrafficEnabled(false);
                    }
                } else {
                    if (mAmap != null) {
                        mAmap.setTrafficEnabled(true);
                    }
                }
                btnStatus.setSelected(btnStatus.isSelected() ? false : true);
                break;
            case R.id.btn_refresh:
                // The dialog shown here is dismissed by refreshNavi itself when there is no
                // network, or otherwise by the route callbacks after reCalculateRoute.
                showDialog("重新算路中");
                refreshNavi();
                break;
            case R.id.btn_detail:
                // 2: detailed broadcast
                mAMapNavi.setBroadcastMode(2);
                // setVoice keeps one order for both halves: the first three arguments select
                // detail, simple and no-voice, and the last three save btn_bobao_detail,
                // btn_bobao_easy and btn_bobao_novoice. The no-voice case below turns the inner
                // voice off instead of calling setBroadcastMode; detail and simple turn it on.
                mAMapNavi.setUseInnerVoice(true);
                setVoice(true, false, false, true, false, false);
                break;
            case R.id.btn_simple:
                // 1: simplified broadcast
                mAMapNavi.setBroadcastMode(1);
                mAMapNavi.setUseInnerVoice(true);
                setVoice(false, true, false, false, true, false);
                break;
            case R.id.btn_novoice:
                mAMapNavi.setUseInnerVoice(false);
                setVoice(false, false, true, false, false, true);
                break;
            case R.id.btn_setting:
                // This snapshots the route preferences before the panel opens. doBackKey compares
                // against it to decide whether closing the panel needs a new route.
                congestion_first = congestion;
                cost_first = cost;
                avoidhightspeed_first = avoidhightspeed;
                hightspeed_first = hightspeed;
                // The four route fields are read from preferences for the first route in
                // recalcuLate and then change only through the toggles below, which save them
                // too. The panel's selection comes from preferences.
                resetDefaultUI();
                llSetting.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_dbyd:
                // Each toggle flips its own selection first, then sets the matching field and
                // preference from the new state, so the field, the button and the stored value
                // stay equal.
                rlDbyd.setSelected(!rlDbyd.isSelected());
                if (rlDbyd.isSelected()) {
                    congestion = true;
                    MSharePreferenceUtil.getInstance().putBoolean(getActivity(), "iscongestion", true);

                } else {
                    congestion = false;
                    MSharePreferenceUtil.getInstance().putBoolean(getActivity(), "iscongestion", false);

                }
                break;
            case R.id.rl_bmsf:
                rlBmsf.setSelected(!rlBmsf.isSelected());
                // Turning cost on also clears hightspeed, its button and its preference, because
                // recalceroute refuses cost together with hightspeed. Turning cost off touches
                // nothing else.
                if (rlBmsf.isSelected()) {
                    cost = true;
                    MSharePreferenceUtil.getInstance().putBoolean(getActivity(), "iscost", true);
                    rlGsyx.setSelected(false);
                    MSharePreferenceUtil.getInstance().putBoolean(getActivity(), "ishightspeed", false);
                    hightspeed = false;
                } else {
                    cost = false;
                    MSharePreferenceUtil.getInstance().putBoolean(getActivity(), "iscost", false);

                }
                break;
            case R.id.rl_bzgs:
                rlBzgs.setSelected(!rlBzgs.isSelected());
                // Turning avoidhightspeed on clears hightspeed in the same way. Turning it off
                // leaves the other preferences alone.
                if (rlBzgs.isSelected()) {
                    avoidhightspeed = true;
                    MSharePreferenceUtil.getInstance().putBoolean(getActivity(), "isavoidhightspeed", true);
                    rlGsyx.setSelected(false);
                    MSharePreferenceUtil.getInstance().putBoolean(getActivity(), "ishightspeed", false);
                    hightspeed = false;
                } else {
                    avoidhightspeed = false;
                    MSharePreferenceUtil.getInstance().putBoolean(getActivity(), "isavoidhightspeed", false);

                }
                break;
            case R.id.rl_gsyx:
                rlGsyx.setSelected(!rlGsyx.isSelected());
                // Turning hightspeed on clears both avoidhightspeed and cost, with their buttons
                // and preferences, so a turn-on toggle never leaves a pair that recalceroute
                // rejects. Turning hightspeed off changes only hightspeed.
                if (rlGsyx.isSelected()) {
                    hightspeed = true;
                    MSharePreferenceUtil.getInstance().putBoolean(getActivity(), "ishightspeed", true);
                    rlBzgs.setSelected(false);
                    avoidhightspeed = false;
                    rlBmsf.setSelected(false);
                    MSharePreferenceUtil.getInstance().putBoolean(getActivity(), "isavoidhightspeed", false);

                    MSharePreferenceUtil.getInstance().putBoolean(getActivity(), "iscost", false);
                    cost = false;
                } else {
                    hightspeed = false;
                    MSharePreferenceUtil.getInstance().putBoolean(getActivity(), "ishightspeed", false);
                }
                break;
            default:
                break;
        }
    }

    private void resetDefaultUI() {
        // Reads ten stored flags, each defaulting to false, and mirrors them onto the panel
        // buttons and the navigation settings.
        boolean iscongestion = MSharePreferenceUtil.getInstance().getBoolean(getActivity(), "iscongestion", false);
        boolean iscost = MSharePreferenceUtil.getInstance().getBoolean(getActivity(), "iscost", false);
        boolean isavoidhightspeed = MSharePreferenceUtil.getInstance().getBoolean(getActivity(), "isavoidhightspeed", false);
        boolean ishightspeed = MSharePreferenceUtil.getInstance().getBoolean(getActivity(), "ishightspeed", false);
        boolean btn_bobao_detail = MSharePreferenceUtil.getInstance().getBoolean(getActivity(), "btn_bobao_detail", false);
        boolean btn_bobao_easy = MSharePreferenceUtil.getInstance().getBoolean(getActivity(), "btn_bobao_easy", false);
        boolean btn_bobao_novoice = MSharePreferenceUtil.getInstance().getBoolean(getActivity(), "btn_bobao_novoice", false);
        boolean btn_day = MSharePreferenceUtil.getInstance().getBoolean(getActivity(), "btn_day", false);
        boolean btn_night = MSharePreferenceUtil.getInstance().getBoolean(getActivity(), "btn_night", false);
        boolean btn_dayauto = MSharePreferenceUtil.getInstance().getBoolean(getActivity(), "btn_dayauto", false);
        if (iscongestion) {
            rlDbyd.setSelected(true);
        } else {
            rlDbyd.setSelected(false);
        }
        if (iscost) {
            rlBmsf.setSelected(true);
        } else {
            rlBmsf.setSelected(false);
        }
        if (isavoidhightspeed) {
            rlBzgs.setSelected(true);
        } else {
            rlBzgs.setSelected(false);
        }
        if (ishightspeed) {
            rlGsyx.setSelected(true);
        } else {
            rlGsyx.setSelected(false);
        }
        // The voice group is checked in the order detail, easy, no-voice, so when several flags
        // are stored true, the last one wins the selection. For example, easy plus no-voice
        // selects no-voice, after broadcast mode 1 was set, and turns the inner voice off.
        if (btn_bobao_detail) {
            btnDetail.setSelected(true);
            btnSimple.setSelected(false);
            btnNovoice.setSelected(false);
            // The broadcast mode is applied here, when the view is created and when the settings
            // panel is opened.
            mAMapNavi.setBroadcastMode(2);
        } else {
            btnDetail.setSelected(false);
        }
        if (btn_bobao_easy) {
            btnSimple.setSelected(true);
            btnNovoice.setSelected(false);
            btnDetail.setSelected(false);
            mAMapNavi.setBroadcastMode(1);
        } else {
            btnSimple.setSelected(false);
        }
        if (btn_bobao_novoice) {
            btnNovoice.setSelected(true);
            btnDetail.setSelected(false);
            btnSimple.setSelected(false);
            mAMapNavi.setUseInnerVoice(false);
        } else {
            btnNovoice.setSelected(false);
        }
        // Day, night and auto follow the same last-wins order, and each one that applies sets
        // night mode on options and pushes the options to naviView.
        if (btn_day) {
            btnDay.setSelected(true);
            btnNight.setSelected(false);
            btnAuto.setSelected(false);
            options.setNaviNight(false);
            naviView.setViewOptions(options);
        } else {
            btnDay.setSelected(false);
        }
        if (btn_night) {
            btnNight.setSelected(true);
            btnDay.setSelected(false);
            btnAuto.setSelected(false);
            options.setNaviNight(true);
            naviView.setViewOptions(options);
        } else {
            btnNight.setSelected(false);
        }
        if (btn_dayauto) {
            btnAuto.setSelected(true);
            btnNight.setSelected(false);
            btnDay.setSelected(false);
            if (isNightTime()) {
                options.setNaviNight(true);
            } else {
                options.setNaviNight(false);
            }
            naviView.setViewOptions(options);
        } else {
            btnAuto.setSelected(false);
        }
        // When no voice flag is stored, as on first use, detail is selected and broadcast mode 2
        // is applied.
        if (!btn_bobao_detail && !btn_bobao_easy && !btn_bobao_novoice) {
            btnDetail.setSelected(true);
            btnSimple.setSelected(false);
            btnNovoice.setSelected(false);
            mAMapNavi.setBroadcastMode(2);
        }
        // When no day or night flag is stored, auto is selected and the style follows the current
        // hour.
        if (!btn_day && !btn_night && !btn_dayauto) {
            btnAuto.setSelected(true);
            btnNight.setSelected(false);
            btnDay.setSelected(false);
            if (isNightTime()) {
                options.setNaviNight(true);
            } else {
                options.setNaviNight(false);
            }
            naviView.setViewOptions(options);
        }
    }

    public boolean isNightTime() {
        // "HH" formats the hour in the default time zone from 00 to 23. Parsing "07" gives 7,
        // which counts as day, while 19 or 3 count as night, so hours 0 to 5 and 18 to 23 return
        // true.
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        String dateString = sdf.format(new Date());
        int time = Integer.parseInt(dateString);
        if ((time >= 0 && time < 6) || (time >= 18 && time < 24)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called only from the three voice cases, each of which passes one true in each half. It sets
     * the three button selections and writes the three flags that resetDefaultUI reads back.
     */
    private void setVoice(boolean selectDetail, boolean selectSimple, boolean selectNoVoice, boolean saveDetail, boolean saveEasy, boolean saveNoVoice) {
        btnDetail.setSelected(selectDetail);
        btnSimple.setSelected(selectSimple);
        btnNovoice.setSelected(selectNoVoice);
        MSharePreferenceUtil.getInstance().putBoolean(getActivity(), "btn_bobao_detail", saveDetail);
        MSharePreferenceUtil.getInstance().putBoolean(getActivity(), "btn_bobao_easy", saveEasy);
        MSharePreferenceUtil.getInstance().putBoolean(getActivity(), "btn_bobao_novoice", saveNoVoice);
    }

    /**
     * Works the same way for day and night, and is called only from the three style cases, with
     * the selection order and the save order differing as noted in onViewClicked.
     */
    private void setDayNightMode(boolean selectAuto, boolean selectNight, boolean selectDay, boolean saveDay, boolean saveNight, boolean saveAuto) {
        btnAuto.setSelected(selectAuto);
        btnNight.setSelected(selectNight);
        btnDay.setSelected(selectDay);
        MSharePreferenceUtil.getInstance().putBoolean(getActivity(), "btn_day", saveDay);
        MSharePreferenceUtil.getInstance().putBoolean(getActivity(), "btn_night", saveNight);
        MSharePreferenceUtil.getInstance().putBoolean(getActivity(), "btn_dayauto", saveAuto);
    }


    private void refreshNavi() {
        // No network stops the refresh with a toast and closes the dialog that the
        // click showed. Any other value proceeds.
        if (NetUtil.getNetWorkState(getActivity()) == NetUtil.NETWORK_NONE) {
            dismissDialog();
            showShortToast("请检查网络后重试");
        } else {
            // Before recalculating, the view is locked back on the car and see-all is reset, so
            // the new route starts in the guidance view rather than the overview.
            naviView.recoverLockMode();
            btnSeeall.setSelected(false);
            mAmap.clear();
            showDialog("重新算路... ");
            // As in recalceroute, a failed strategyConvert leaves strategy at 0. Unlike
            // recalceroute, refresh runs even when all four preferences are false.
            int strategy = 0;
            try {
                // Refresh keeps the chosen route preferences.
                strategy = mAMapNavi.strategyConvert(congestion, avoidhightspeed, cost, hightspeed, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAMapNavi.reCalculateRoute(strategy);
        }

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        // The icon type travels as the message code. turnHandler is null only before setTurnIcon
        // runs.
        if (turnHandler != null) {
            turnHandler.sendEmptyMessage(naviInfo.getIconType());
        }
        tvSpeed.setText("" + naviInfo.getCurrentSpeed());
        // Remaining time is in seconds. Above 60 minutes it shows hours, adding minutes only when
        // the time is not a whole hour: 5400 gives 1 hour 30 minutes and 7200 gives 2 hours.
        // Otherwise it shows whole minutes, so 1500 gives 25. Integer division drops the leftover
        // seconds.
        if (naviInfo.getPathRetainTime() / 60 > 60) {
            if (naviInfo.getPathRetainTime() % 3600 == 0) {
                tvTime.setText(naviInfo.getPathRetainTime() / 3600 + "小时");
            } else {
                tvTime.setText(naviInfo.getPathRetainTime() / 3600 + "小时"
                        + naviInfo.getPathRetainTime() % 3600 / 60 + "分钟");
            }
        } else {
            tvTime.setText(naviInfo.getPathRetainTime() / 60 + "分钟");
        }
        // Under 1000 the distance shows in metres. From 1000 up it is rounded to one decimal in
        // kilometres, so 12345 becomes round(123.45) = 123, then 12.3.
        if (naviInfo.getPathRetainDistance() < 1000) {
            tvDistance.setText(naviInfo.getPathRetainDistance() + "米");
        } else {
            tvDistance.setText(Math.round(naviInfo.getPathRetainDistance() / 100.0) / 10.0 + "公里");
        }
        // Cached for showCross, together with nextStreet below. The step distance uses the same
        // rounding but switches to kilometres only above 1000, so exactly 1000 shows in metres and
        // 1500 shows 1.5 with the kilometre suffix.
        remainDistance = naviInfo.getCurStepRetainDistance();
        if (naviInfo.getCurStepRetainDistance() > 1000) {
            tvNextdistance.setText("" + Math.round(naviInfo.getCurStepRetainDistance() / 100.0) / 10.0);
            tvMihou.setText("公里后");
        } else {
            tvNextdistance.setText("" + naviInfo.getCurStepRetainDistance());
            tvMihou.setText("米后");
        }
        tvCurStreet.setText(naviInfo.getCurrentRoadName());
        nextStreet = naviInfo.getNextRoadName();
        tvNextStreet.setText(naviInfo.getNextRoadName());
    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {
        Log.e("DTQ", "导航初始化成功");
        // This is the only caller of recalcuLate, so route calculation waits until the navigation
        // instance reports that it is ready.
        recalcuLate();

    }

    private void recalcuLate() {
        // Clears old drawings and refills the start and end lists with the single points from
        // getdata, so repeated initialisation never stacks points.
        mAmap.clear();
        startList.clear();
        endList.clear();
        startList.add(navistart);
        endList.add(naviend);

        Log.e("DTQ", "GPS onInitNaviSuccess  开始算路");
        congestion = MSharePreferenceUtil.getInstance().getBoolean(getActivity(), "iscongestion", false);
        cost = MSharePreferenceUtil.getInstance().getBoolean(getActivity(), "iscost", false);
        avoidhightspeed = MSharePreferenceUtil.getInstance().getBoolean(getActivity(), "isavoidhightspeed", false);
        hightspeed = MSharePreferenceUtil.getInstance().getBoolean(getActivity(), "ishightspeed", false);
        int strategy = 0;
        try {
            // The initial route reads the saved preferences into the fields that the toggles,
            // recalceroute and refresh use, and passes false as the last argument where those
            // pass true.
            strategy = mAMapNavi.strategyConvert(congestion, avoidhightspeed, cost, hightspeed, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passes one start, one end, the empty via list and the strategy. The result arrives in
        // the onCalculateRouteSuccess or onCalculateRouteFailure overloads.
        mAMapNavi.calculateDriveRoute(startList, endList, wayList, strategy);
    }

    @Override
    public void onStartNavi(int i) {
        Log.e("DTQ", "开始导航");

        // Once guidance begins, the progress bar and the texts tvWeixing and tvJiashi give way to
        // the turn icon, the distance-to-turn row and the street names.
        naviProgress.setVisibility(View.GONE);
        ivGuide.setVisibility(View.VISIBLE);
        tvWeixing.setVisibility(View.GONE);
        tvJiashi.setVisibility(View.GONE);
        llMihou.setVisibility(View.VISIBLE);
        llCurStreet.setVisibility(View.VISIBLE);
        tvNextStreet.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(int i, final String s) {


    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onReCalculateRouteForYaw() {
        // Only a short toast is shown for this recalculation, with no progress dialog. The
        // traffic-jam case below behaves the same way.
        Toast.makeText(getActivity(), "偏航重算中...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
        Toast.makeText(getActivity(), "前方道路拥挤，路线重新规划...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {


    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {
        Log.e("DTQ", "有图有图！！！");
        // The junction image replaces the left info panel until hideCross swaps them back. Its
        // labels use remainDistance and nextStreet from the last onNaviInfoUpdate with the same
        // metre and kilometre rule, so 2300 shows 2.3.
        llLukoupic.setVisibility(View.VISIBLE);
        llLeftInfo.setVisibility(View.GONE);
        ivLukoupic.setImageBitmap(aMapNaviCross.getBitmap());
        if (remainDistance > 1000) {
            tvPicdistance.setText("" + Math.round(remainDistance / 100.0) / 10.0);
            tvPicmihou.setText("公里后");
        } else {
            tvPicdistance.setText("" + remainDistance);
            tvPicmihou.setText("米后");
        }
        tvPicnextload.setText(nextStreet);


    }

    @Override
    public void hideCross() {
        Log.e("DTQ", "路口放大图！！！");
        llLukoupic.setVisibility(View.GONE);
        llLeftInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {
        // Both success overloads start navigation with NaviConfig.gpstype. Only the
        // AMapCalcRouteResult overloads (success and failure) dismiss the progress dialog.
        mAMapNavi.setEmulatorNaviSpeed(120);
        mAMapNavi.startNavi(NaviConfig.gpstype);

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onPlayRing(int i) {

    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        // Closes the dialog shown by recalceroute or the refresh button. startNavi is called after
        // every successful calculation, recalculations included.
        dismissDialog();

        mAMapNavi.setEmulatorNaviSpeed(120);
        mAMapNavi.startNavi(NaviConfig.gpstype);

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
        // A failed calculation only closes the dialog. Navigation is not started and no message is
        // shown.
        dismissDialog();
    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onNaviCancel() {

    }

    @Override
    public boolean onNaviBackClick() {
        // Returns false for the navigation view's back button.
        return false;
    }


    @Override
    public void onNaviMapMode(int i) {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onLockMap(boolean b) {

    }

    @Override
    public void onNaviViewLoaded() {

    }

    @Override
    public void onMapTypeChanged(int i) {

    }

    @Override
    public void onNaviViewShowMode(int showMode) {
        // 1: locked-car mode
        if (showMode == 1) {
            // Reverses every visibility change made in onScroll and deselects see-all, which
            // returns the screen to its guidance layout.
            btnRefresh.setVisibility(View.GONE);
            btnStatus.setVisibility(View.GONE);
            btnContinueNavi.setVisibility(View.INVISIBLE);
            btnSeeall.setSelected(false);
            rlScale.setVisibility(View.VISIBLE);
            btnSeeall.setVisibility(View.VISIBLE);
            rlAddandreduce.setVisibility(View.GONE);
        }
    }

    // Maps the navigation icon type to the matching turn arrow image
    private void setTurnIcon() {
        // The Callback constructor binds the Handler to the looper of the calling thread, which is
        // the thread running onCreateView. Icon types 2 to 19 each pick the image with the same
        // number for both the guide arrow and the junction arrow. Any other value, such as 0, 1 or
        // 20, falls back to sou9.
        turnHandler = new Handler(message -> {
            switch (message.what) {
                case 2:
                    ivGuide.setBackgroundResource(R.mipmap.sou2);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou2);
                    break;
                case 3:
                    ivGuide.setBackgroundResource(R.mipmap.sou3);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou3);
                    break;
                case 4:
                    ivGuide.setBackgroundResource(R.mipmap.sou4);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou4);
                    break;
                case 5:
                    ivGuide.setBackgroundResource(R.mipmap.sou5);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou5);
                    break;
                case 6:
                    ivGuide.setBackgroundResource(R.mipmap.sou6);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou6);
                    break;
                case 7:
                    ivGuide.setBackgroundResource(R.mipmap.sou7);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou7);
                    break;
                case 8:
                    ivGuide.setBackgroundResource(R.mipmap.sou8);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou8);
                    break;
                case 9:
                    ivGuide.setBackgroundResource(R.mipmap.sou9);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou9);
                    break;
                case 10:
                    ivGuide.setBackgroundResource(R.mipmap.sou10);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou10);
                    break;
                case 11:
                    ivGuide.setBackgroundResource(R.mipmap.sou11);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou11);
                    break;
                case 12:
                    ivGuide.setBackgroundResource(R.mipmap.sou12);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou12);
                    break;
                case 13:
                    ivGuide.setBackgroundResource(R.mipmap.sou13);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou13);
                    break;
                case 14:
                    ivGuide.setBackgroundResource(R.mipmap.sou14);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou14);
                    break;
                case 15:
                    ivGuide.setBackgroundResource(R.mipmap.sou15);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou15);
                    break;
                case 16:
                    ivGuide.setBackgroundResource(R.mipmap.sou16);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou16);
                    break;
                case 17:
                    ivGuide.setBackgroundResource(R.mipmap.sou17);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou17);
                    break;
                case 18:
                    ivGuide.setBackgroundResource(R.mipmap.sou18);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou18);
                    break;
                case 19:
                    ivGuide.setBackgroundResource(R.mipmap.sou19);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou19);
                    break;
                default:
                    ivGuide.setBackgroundResource(R.mipmap.sou9);
                    ivTurnpic.setBackgroundResource(R.mipmap.sou9);
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, and a plain Handler leaves
            // that method empty.
            return false;
        });
    }

}
