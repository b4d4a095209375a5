/*
 * Shows an AMap map screen whose position data comes from the static fields of NaviConfig, where a
 * latitude or longitude of 0 is treated as no fix. onCreateView binds the views, registers a
 * connectivity receiver and a location receiver, and adds itself to NetBroadcastReceiver.events.
 * It then sets up the map and location style, centers the camera, installs the camera and gesture
 * listeners, and adds itself to NaviFragmentManager. Buttons zoom the map, recenter it on the user
 * with an info panel, or open the nearby or search fragment in the rl_map container. onDestroyView
 * undoes that setup and saves the last fix to shared preferences, so the next view can start
 * there.
 */
package com.galrevan.vlink.navi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.galrevan.vlink.BaseFragment;
import com.galrevan.vlink.R;
import com.galrevan.vlink.navi.constant.NaviConfig;
import com.galrevan.vlink.navi.interf.FragmentBackHandler;
import com.galrevan.vlink.navi.utils.MSharePreferenceUtil;
import com.galrevan.vlink.navi.utils.MapUtils;
import com.galrevan.vlink.navi.utils.NaviFragmentManager;
import com.galrevan.vlink.navi.utils.NetBroadcastReceiver;
import com.galrevan.vlink.navi.utils.NetUtil;

/**
 * Of the callbacks implemented, only onNetChange and the back-key methods have bodies. The
 * geocode, long-click and POI search callbacks are empty.
 */
public class NaviFragment extends BaseFragment implements
        NetBroadcastReceiver.NetEvevt, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapLongClickListener, PoiSearch.OnPoiSearchListener,
        FragmentBackHandler {

    /**
     * Filled by ButterKnife.bind in onCreateView and cleared by unbinder.unbind in onDestroyView,
     * so they are only valid while the view exists.
     */
    @BindView(R.id.tv_scale)
    TextView tvScale;
    @BindView(R.id.edit_text)
    EditText editText;
    @BindView(R.id.btn_add)
    Button btnAdd;
    @BindView(R.id.btn_reduce)
    Button btnReduce;
    @BindView(R.id.btn_returnMylocation)
    Button btnReturnMylocation;
    @BindView(R.id.mAmapView)
    TextureMapView mAmapView;
    @BindView(R.id.rl_search)
    RelativeLayout rlSearch;
    @BindView(R.id.rl_nearby)
    RelativeLayout rlNearby;
    @BindView(R.id.rl_mylocation)
    RelativeLayout rlMylocation;
    @BindView(R.id.tv_mylocation)
    TextView tvMylocation;
    @BindView(R.id.tv_detail)
    TextView tvDetail;
    @BindView(R.id.rl_map)
    FrameLayout rlMap;
    /**
     * Taken from mAmapView in initMap and set to null in onDestroyView. Every method that uses it
     * needs a live view.
     */
    private AMap aMap;
    private UiSettings mUiSettings;
    private NetBroadcastReceiver netbroadcastReceiver; // 注册观察者 (用来观察网络变化)

    private boolean isFirstLoc = true; // 用于判断是否是第一次定位


    /**
     * Camera zoom cut down to an int, for example 15.7 becomes 15. It selects the scale label
     * text.
     */
    private int loczoom;
    private MyLocationStyle myLocationStyle;
    private Marker mymarker;
    private boolean isreturnmylocation = false;
    /**
     * Alpha 0 makes the color fully transparent, so the accuracy circle around the location dot
     * has no visible fill.
     */
    private static final int FILL_COLOR = Color.argb(0, 255, 255, 255);
    private SearchFragment mSearchFragment;
    /**
     * Registered for the "locationsuccess" action in registernetBoradcastReceiver and unregistered
     * in onDestroyView.
     */
    private BroadcastReceiver locationbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("locationsuccess".equals(action)) {
            }
        }
    };
    private Double lastX = 0.0;
    private  SensorManager mSensorManager;
    Unbinder unbinder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("DTQ", "navifragment oncreate");
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_navi, container, false);
        // Binding comes first because initMap, firsMovetoMylocation and setclickListener all use
        // bound views or the aMap that initMap obtains from mAmapView.
        unbinder = ButterKnife.bind(this, view);
        registernetBoradcastReceiver();
        // This key, including its trailing space, must match the one passed to remove in
        // onDestroyView.
        NetBroadcastReceiver.events.put("Navifragment ", this);
        initMap(savedInstanceState);
        //第一次定位结束后进行的一些操作
        firsMovetoMylocation();
        setclickListener();
        // onBackPressed later asks this manager for its top fragment to handle the back key.
        NaviFragmentManager.getInstance().addFrament(this);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit. Typing 1 and then 2 sets dingwei to 1 and then to
                // 12, and clearing the field leaves the last number in place.
                if (!TextUtils.isEmpty(s.toString())) {
                    try {
                        NaviConfig.dingwei = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        // Not an int, e.g. too many digits: NaviConfig.dingwei keeps its value.
                    }
                    Log.e("DTQ", "NaviConfig.dingwei = " + NaviConfig.dingwei);
                }
            }
        });
        return view;
    }


    //第一次定位
    private void firsMovetoMylocation() {
        // Chooses the start point. A live fix (both coordinates nonzero) is used first. Otherwise
        // the point saved by onDestroyView is used when both keys are present. Otherwise a fixed
        // fallback point is used. Every branch zooms to 16. If only one of the two preference keys
        // is present, the first branch runs.
        if (TextUtils.isEmpty(MSharePreferenceUtil.getInstance().getString(getActivity(), "finalLatitude")) || TextUtils.isEmpty(MSharePreferenceUtil.getInstance().getString(getActivity(), "finalLongitude"))) {
            if (NaviConfig.myLatitude != 0 && NaviConfig.myLongitude != 0) {
                LatLng ll = new LatLng(NaviConfig.myLatitude, NaviConfig.myLongitude);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
            } else {
                LatLng ll = new LatLng(39.908316, 116.401159);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
            }
        } else {
            if (NaviConfig.myLatitude != 0 && NaviConfig.myLongitude != 0) {
                LatLng ll = new LatLng(NaviConfig.myLatitude, NaviConfig.myLongitude);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
            } else {
                String latitude = MSharePreferenceUtil.getInstance().getString(getActivity(), "finalLatitude");
                String longitude = MSharePreferenceUtil.getInstance().getString(getActivity(), "finalLongitude");
                // These strings were written by onDestroyView as a double plus "", for example
                // "31.5", so they parse back to the same values.
                LatLng ll = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
            }
        }


    }

    /**
     * Zooms to 16 as well as centering. movetoMylocation, by contrast, keeps the current zoom and
     * pans over 1000 ms.
     */
    public void movetomyLocation() {
        LatLng ll = new LatLng(NaviConfig.myLatitude, NaviConfig.myLongitude);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
    }

    private void setclickListener() {
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Reads the zoom once each camera move ends, so the scale text follows both button
                // zooms and gesture zooms.
                loczoom = (int) aMap.getCameraPosition().zoom;
                tvScale.setText(MapUtils.getScaleDesc(loczoom));
            }
        });


        aMap.setAMapGestureListener(new AMapGestureListener() {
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

            }

            @Override
            public void onLongPress(float v, float v1) {

            }

            @Override
            public void onDown(float v, float v1) {

            }

            @Override
            public void onUp(float v, float v1) {
                // The flag ends up true only when this touch hid a visible location panel, and
                // false after any other touch.
                NaviConfig.isreturnmylocation = false;
                if (rlMylocation.getVisibility() == View.VISIBLE) {
                    rlMylocation.setVisibility(View.GONE);
                    NaviConfig.isreturnmylocation = true;
                }
            }

            @Override
            public void onMapStable() {

            }
        });
    }


    /**
     * 注册网络变化广播和定位广播
     */
    private void registernetBoradcastReceiver() {
        netbroadcastReceiver = new NetBroadcastReceiver(); // 新建接收者
        IntentFilter netintentfilter = new IntentFilter(); // 新建意图过滤
        netintentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (getActivity() != null) {
            // This receiver is registered only when an activity is attached, and onDestroyView
            // unregisters it under the same check.
            getActivity().registerReceiver(netbroadcastReceiver, netintentfilter); // 广播注册 --> 在此应用中作为粘性事件监听网络的变化
        }


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("locationsuccess");
        getActivity().registerReceiver(locationbroadcastReceiver, intentFilter);  //注册定位广播
    }

    private void initMap(Bundle savedInstanceState) {


        // Passes the saved state into the map view before getMap is called. onResume, onPause and
        // onDestroyView forward the matching lifecycle calls.
        mAmapView.onCreate(savedInstanceState);

        // aMap is null on each new view (onDestroyView clears it), so the map of this view is used.
        if (aMap == null) {
            aMap = mAmapView.getMap();
        }

        setUpMap();


        // Runs after setUpMap has turned the location layer on, and replaces its style with the
        // custom icon and the transparent circle.
        setupLocationStyle();


        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
    }


    /**
     * 设置自定义定位蓝点
     */
    private void setupLocationStyle() {
        // 自定义系统定位蓝点
        myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.
                myLocationIcon(BitmapDescriptorFactory.
                        fromResource(R.mipmap.position_icon));

        myLocationStyle.myLocationType(5);

        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(FILL_COLOR);


        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(0);
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);
    }


    private void setUpMap() {


        // Lets the map use offline map data, with the traffic layer turned off.
        aMap.setLoadOfflineData(true);

        aMap.setTrafficEnabled(false);

        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false); // 设置显隐缩放按钮
        mUiSettings.setScrollGesturesEnabled(true); // 设置地图可滑动
        mUiSettings.setLogoBottomMargin(-50);
        mUiSettings.setZoomGesturesEnabled(true); // 设置地图可放缩
        mUiSettings.setRotateGesturesEnabled(true); // 设置地图可旋转
        mUiSettings.setCompassEnabled(false);

        // Turns on the location layer drawn with myLocationStyle.
        aMap.setMyLocationEnabled(true);

    }

    public void movetoMylocation() {
        // A null callback means nothing runs when the 1000 ms pan ends.
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(NaviConfig.myLatitude, NaviConfig.myLongitude)), 1000, null);
    }


    private void showmytouxiang() {
        LatLng ll = new LatLng(NaviConfig.myLatitude, NaviConfig.myLongitude);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
        // The marker is added only once. Later calls only recenter the camera.
        if (mymarker == null) {
            mymarker = aMap.addMarker(new MarkerOptions().
                    position(new LatLng(NaviConfig.myLatitude, NaviConfig.myLongitude)).
                    icon(BitmapDescriptorFactory.fromResource(R.mipmap.position_icon)));
        }
    }

    /**
     * Uses mymarker without a null check, so showmytouxiang must have created it first.
     */
    private void movemytouxiang(double latitude, double longitude) {
        Animation animation = new TranslateAnimation(new LatLng(latitude, longitude));
        // The marker slides linearly for 1000 ms to the new point while the camera animates to the
        // same point at zoom 16.
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        mymarker.setAnimation(animation);
        mymarker.startAnimation();
        LatLng ll = new LatLng(latitude, longitude);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Checked because the view may not be bound when onResume runs.
        if (mAmapView != null) {
            mAmapView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        Log.e("DTQ", "navifragment ondestroyview");
        super.onDestroyView();
        // The map view is destroyed before unbinding clears mAmapView. aMap is cleared so the next
        // onCreateView takes the map from its new view.
        mAmapView.onDestroy();
        unbinder.unbind();
        aMap = null;
        NetBroadcastReceiver.events.remove("Navifragment ", this);

        // Both unregister calls need an attached activity. Without one they are skipped.
        if (netbroadcastReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(netbroadcastReceiver); // 注销广播
        }
        if (locationbroadcastReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(locationbroadcastReceiver);  //注销定位广播
        }
        Log.e("DTQ", "onDestroyView 保存最后一个点");
        // Stored as strings, and only with a fix: a 0 coordinate means none, so the point saved
        // earlier (or none) stays for firsMovetoMylocation.
        if (NaviConfig.myLatitude != 0 && NaviConfig.myLongitude != 0) {
            // String concatenation gives the text that firsMovetoMylocation parses back with
            // Double.parseDouble.
            MSharePreferenceUtil.getInstance().putString(getActivity(), "finalLatitude", NaviConfig.myLatitude + "");
            MSharePreferenceUtil.getInstance().putString(getActivity(), "finalLongitude", NaviConfig.myLongitude + "");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("DTQ", "navifragment onpause");
        mAmapView.onPause();

    }


    @Override
    public void doBack() {
    }

    @Override
    public void doBackKey() {
        // doBack does nothing. doBackKey finishes the host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * The back key goes to the navigation screen showing.
     */
    @Override
    public boolean onBackPressed() {
        // Hands the key to whichever fragment NaviFragmentManager reports on top. When that is
        // this fragment, the activity finishes. The method always returns true.
        NaviFragmentManager.getInstance().getTopFragment().doBackKey();
        return true;
    }

    /**
     * 网络变化之后的类型
     */
    @Override
    public void onNetChange(int netState) {
        // Only NETWORK_NONE is acted on, by showing the network failure toast. Other values are
        // ignored.
        if (netState == NetUtil.NETWORK_NONE) {
            showShortToast("网络请求失败，请检查您的网络设置。");
        }
    }


    @Override
    public void onMapLongClick(LatLng latLng) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }


    @OnClick({R.id.btn_add, R.id.btn_reduce, R.id.btn_returnMylocation, R.id.rl_nearby, R.id.rl_search})
    public void onViewClicked(View view) {
        // The five handled ids match the ones listed in the @OnClick annotation.
        switch (view.getId()) {
            case R.id.btn_add:
                // Each tap changes the zoom by one level. onCameraChangeFinish then updates the
                // scale label.
                aMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.btn_reduce:
                aMap.animateCamera(CameraUpdateFactory.zoomOut());

                break;
            case R.id.btn_returnMylocation:
                // Setting the flag before moving the camera marks this as a return to the user's
                // location. A gesture's onUp resets the flag when it hides the panel again.
                NaviConfig.isreturnmylocation = true;
                // Only the latitude is checked here. The panel is shown even without a fix.
                if (NaviConfig.myLatitude != 0) {
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(NaviConfig.myLatitude, NaviConfig.myLongitude), 16f); //传入要显示的地址中心和缩放值
                    aMap.animateCamera(update);
                }

                rlMylocation.setVisibility(View.VISIBLE);
                // The emptiness of myAddress decides between the failure text and myPoiName, which
                // is the text shown.
                if (TextUtils.isEmpty(NaviConfig.myAddress)) {
                    tvDetail.setText("定位失败，请稍候再试");
                } else {
                    tvDetail.setText(NaviConfig.myPoiName);
                }
                break;
            case R.id.rl_nearby:
                Log.e("DTQ", "点击附近");

                Bundle bundle = new Bundle();
                // fromIndex 1 goes to MoreNearbyFragment, which is shown in the rl_map container.
                bundle.putInt("fromIndex", 1);
                autoSkipFragment(MoreNearbyFragment.class, R.id.rl_map, bundle);
                break;
            case R.id.rl_search:
                Log.e("DTQ", "点击搜索");
                // Search opens only with a nonzero latitude. Otherwise the location failure toast
                // is shown.
                if (NaviConfig.myLatitude == 0) {
                    showShortToast("定位失败，请稍候再试");
                } else {
                    autoSkipFragment(SearchFragment.class, R.id.rl_map, null);
                }
                break;
        }
    }
}
