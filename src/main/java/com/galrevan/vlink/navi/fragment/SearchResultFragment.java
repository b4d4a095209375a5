/*
 * Shows the results of a place search as a paged list next to a map. getdata reads the keyword and
 * search type from the arguments and starts an asynchronous AMap POI search, either by keyword in
 * NaviConfig.myCity or within 10000 m of the stored position. Every answer comes back through
 * onPoiSearched, which replaces list_poi with that page, records the page count and current page,
 * and calls setUI to draw up to ten numbered markers. Pulling the list down or up requests the
 * previous or next page. The first row, or a tapped row, sets endpoint, which the go-here button
 * passes to GPSGuideFragment. aMap and the bound views exist only between onCreateView and
 * onDestroyView.
 */
package com.galrevan.vlink.navi.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.galrevan.vlink.BaseFragment;
import com.galrevan.vlink.R;
import com.galrevan.vlink.navi.adapter.SearchResultAdapter;
import com.galrevan.vlink.navi.constant.NaviConfig;
import com.galrevan.vlink.navi.utils.NoDoubleClickListener;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的需求：结果界面
 */

public class SearchResultFragment extends BaseFragment implements
        PoiSearch.OnPoiSearchListener {
    /**
     * Page number of the request last sent. onPoiSearched copies it into curpagenum when the
     * answer arrives, so curpagenum moves only after a page has loaded. Because it starts at 1,
     * the first answer leaves curpagenum at 1.
     */
    private int requestpagenum = 1;
    int curpagenum = 1;// 当前页面
    /**
     * -1 never equals curpagenum, so before the first answer the footer offers loading instead of
     * saying the end is reached.
     */
    int sumpage = -1;// 总的页数,-1表示未初始化
    /**
     * Number of markers drawn by the last showmarkers call: the smaller of the point count and 10.
     */
    int count = -1;
    private UiSettings mUiSettings;// 定义一个UiSettings对象
    private AMap aMap;
    @BindView(R.id.mAmapMapView)
    TextureMapView mAmapMapView;
    /**
     * 地点搜索数据
     */
    private ArrayList<PoiItem> list_poi;
    /**
     * The destination for the go-here button. It is set to the first result after each load and
     * then to whichever row is tapped.
     */
    private LatLonPoint endpoint;// 终点
    private String endname;
    @BindView(R.id.search_listview)
    PullToRefreshListView searchListview;
    @BindView(R.id.tv_noSearchResult)
    TextView tvNoSearchResult;
    private SearchResultAdapter searchResultAdapter;
    @BindView(R.id.loading)
    ProgressBar loading;
    @BindView(R.id.btn_gotohere)
    Button btnGotohere;
    Unbinder unbinder;
    private String searchStr;
    private int fromIndex = -1;
    /**
     * 0 means keyword search and 1 means nearby search. The same value is passed as type to the
     * paging methods.
     */
    private int searchType = -1;
    /**
     * Replaced by each new request; each instance reports back to this fragment.
     */
    private PoiSearch mPoiSearch = null;
    /**
     * Coordinates of list_poi in the same order, so list row i, marker i and icon i all refer to
     * the same place.
     */
    private List<LatLonPoint> pointlist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        Log.e("DTQ", "SearchResultFragment oncreate");
        View view = inflater.inflate(R.layout.fragment_search_result,
                container, false);
        // Binding must come before mAmapMapView.onCreate, because the map view is itself a bound
        // field.
        unbinder = ButterKnife.bind(this, view);
        mAmapMapView.onCreate(savedInstanceState);
        Log.e("DTQSearch", "mapview onCreate");
        getdata();
        initmap();
        setListener();
        return view;
    }


    /**
     * 设置列表的点击和刷新监听器
     */
    private void setListener() {

        searchListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 列表带有刷新头，位置需减1
                searchResultAdapter.setItem(position - 1);
                searchResultAdapter.notifyDataSetChanged();
                // Redraws all markers so that only the tapped item is blue and the camera moves to
                // it.
                setclickdrawmarker(position - 1);
                // The tapped row becomes the destination, with endname following it. The next page
                // load resets both to the first row.
                endpoint = list_poi.get(position - 1).getLatLonPoint();
                endname = list_poi.get(position - 1).getTitle();
            }
        });
        // BOTH enables pulls in both directions, which the listener below maps to the previous and
        // next pages.
        searchListview.setMode(PullToRefreshBase.Mode.BOTH);

        // At this point curpagenum is 1 and sumpage is -1, so the header says the top is reached
        // and the footer offers loading.
        setFootHeadText();
        /**
         * 列表控件添加刷新监听器，上拉加载，下拉刷新
         */
        searchListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {


            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Page 1 has no earlier page, so the spinner is only closed after 500 ms and no
                // search is sent.
                if (curpagenum == 1) {
                    searchListview.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            searchListview.onRefreshComplete();
                        }
                    }, 500);
                } else {
                    // Pages back with the same search type, so a nearby search keeps its bound.
                    if (searchType == 0) {
                        keyPreSearch(0);
                    } else if (searchType == 1) {
                        keyPreSearch(1);
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (curpagenum == sumpage) {// 当前页面若在数据的最后一页，停止加载，并给出提示

                    searchListview.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            searchListview.onRefreshComplete();
                        }
                    }, 500);
                } else {

                    // Any searchType other than 0 pages as a nearby search.
                    if (searchType == 0) {
                        keyNextSearch(0);
                    } else {
                        keyNextSearch(1);
                    }
                }
            }
        });

    }

    /**
     * 设置上拉下拉文本
     */
    private void setFootHeadText() {
        // Header labels depend only on whether page 1 is shown, and footer labels only on whether
        // it is the last page. For example, with sumpage 3 and curpagenum 3 the header offers
        // loading and the footer says the bottom is reached.
        if (curpagenum == 1) {// 如果是第一页，显示已经到顶了
            ILoadingLayout startLabels = searchListview
                    .getLoadingLayoutProxy(true, false);
            startLabels.setPullLabel("已经到顶了...");// 刚下拉时，显示的提示
            startLabels.setRefreshingLabel("已经到顶了...");// 刷新时
            startLabels.setReleaseLabel("已经到顶了...");// 下来达到一定距离时，显示的提示
        } else {
            ILoadingLayout startLabels = searchListview
                    .getLoadingLayoutProxy(true, false);
            startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
            startLabels.setRefreshingLabel("正在载入...");// 刷新时
            startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
        }
        if (curpagenum == sumpage) {// 当前页面若在数据的最后一页，停止加载，并给出提示
            ILoadingLayout endLabels = searchListview.getLoadingLayoutProxy(
                    false, true);
            endLabels.setPullLabel("已经到底了...");// 刚上拉时，显示的提示
            endLabels.setRefreshingLabel("已经到底了...");// 刷新时
            endLabels.setReleaseLabel("已经到底了...");// 上拉达到一定距离时，显示的提示
        } else {
            ILoadingLayout endLabels = searchListview.getLoadingLayoutProxy(
                    false, true);
            endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
            endLabels.setRefreshingLabel("正在载入...");// 刷新时
            endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
        }
    }

    /**
     * 绘制，设置点击效果和UI
     */
    private void setUI() {
        // Requires a non-empty list_poi because of get(0). onPoiSearched calls it only when the
        // page holds at least one item.
        loading.setVisibility(View.GONE);
        // Rebuilt from the page now shown, so it never mixes points from earlier pages.
        pointlist = new ArrayList<LatLonPoint>();
        for (int i = 0; i < list_poi.size(); i++) {
            LatLonPoint ll = list_poi.get(i).getLatLonPoint();
            pointlist.add(ll);

        }
        setclickdrawmarker(0);
        endpoint = list_poi.get(0).getLatLonPoint();
        endname = list_poi.get(0).getTitle();

    }

    /**
     * 实现点击后选中的标记变色
     */
    private void setclickdrawmarker(int selectedIndex) {

        showmarkers(pointlist, selectedIndex);
    }

    private void showmarkers(List<LatLonPoint> pointlist, int selectedIndex) {

        // Removes every previous marker, including the position marker from searchNoResult, so
        // only the current page's markers remain.
        aMap.clear();
        // The icon lists hold 10 entries each, so the cap keeps every index from 0 to 9 valid. If
        // selectedIndex is not below count, no marker is highlighted and the camera stays put.
        if (pointlist.size() >= 10) {// 地图绘点数不超过10个

            count = 10;
        } else {
            count = pointlist.size();
        }
        for (int i = 0; i < count; i++) {

            // Example: with 7 points and selectedIndex 2, markers 0 to 6 are drawn. Index 2 gets
            // the blue icon numbered 3 and the camera animates to it at zoom 16. The other six get
            // red icons with their own numbers.
            if (selectedIndex == i) {

                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(getBlueIconList().get(selectedIndex));

                MarkerOptions option = new MarkerOptions();
                option.position(new LatLng(pointlist.get(i).getLatitude(),
                        pointlist.get(i).getLongitude()));
                option.icon(bitmap);
                aMap.addMarker(option);
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(pointlist.get(i).getLatitude(), pointlist
                                .get(i).getLongitude()), 16);
                aMap.animateCamera(update);

            } else {
                LatLng point = new LatLng(
                        pointlist.get(i).getLatitude(), pointlist.get(i)
                        .getLongitude());
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(getRedIconList().get(i));
                MarkerOptions option = new MarkerOptions();
                option.icon(bitmap);
                option.position(point);
                aMap.addMarker(option);

            }
        }
    }

    /**
     * Entry i holds the icon numbered i+1. The ten entries match the page size of 10 set on every
     * query.
     */
    private List<Integer> getRedIconList() {
        List<Integer> list = new ArrayList<>();
        list.add(R.mipmap.position_map_icon_red_1);
        list.add(R.mipmap.position_map_icon_red_2);
        list.add(R.mipmap.position_map_icon_red_3);
        list.add(R.mipmap.position_map_icon_red_4);
        list.add(R.mipmap.position_map_icon_red_5);
        list.add(R.mipmap.position_map_icon_red_6);
        list.add(R.mipmap.position_map_icon_red_7);
        list.add(R.mipmap.position_map_icon_red_8);
        list.add(R.mipmap.position_map_icon_red_9);
        list.add(R.mipmap.position_map_icon_red_10);
        return list;

    }

    private List<Integer> getBlueIconList() {
        List<Integer> list = new ArrayList<>();
        list.add(R.mipmap.position_map_icon_blue_1);
        list.add(R.mipmap.position_map_icon_blue_2);
        list.add(R.mipmap.position_map_icon_blue_3);
        list.add(R.mipmap.position_map_icon_blue_4);
        list.add(R.mipmap.position_map_icon_blue_5);
        list.add(R.mipmap.position_map_icon_blue_6);
        list.add(R.mipmap.position_map_icon_blue_7);
        list.add(R.mipmap.position_map_icon_blue_8);
        list.add(R.mipmap.position_map_icon_blue_9);
        list.add(R.mipmap.position_map_icon_blue_10);
        return list;

    }

    /**
     * 一开始载入的数据
     */
    private void getdata() {
        // This list is the one handed to the adapter. onPoiSearched clears and refills this same
        // instance and never assigns a new one.
        list_poi = new ArrayList<PoiItem>();
        //获取传递的搜索关键字
        Bundle bundle = getArguments();
        // Requires an arguments Bundle; getInt returns 0 for a missing key, which selects keyword
        // search.
        fromIndex = bundle.getInt("fromIndex");
        searchType = bundle.getInt("searchType");
        searchStr = bundle.getString("searchStr");
        searchResultAdapter = new SearchResultAdapter(list_poi, getActivity());
        searchListview.setAdapter(searchResultAdapter);
        // Any other searchType starts no search, so the loading indicator stays visible and the
        // list stays empty.
        if (searchType == 0) {
            //根据关键字进行搜索
            keyWordSearch(searchStr);
        } else if (searchType == 1) {
            //搜索附近的
            nearbySearch(searchStr);
        }
        // Before the first result arrives, endpoint is still null when this button is pressed.
        btnGotohere.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                gotoRoutechoose();
            }
        });
    }

    private void initmap() {
        // aMap is null on each new view (onDestroyView clears it), so the map of this view is used.
        if (aMap == null) {
            aMap = mAmapMapView.getMap();
        }
        aMap.setLoadOfflineData(true);
        mUiSettings = aMap.getUiSettings();// 实例化UiSettings类对象
        mUiSettings.setZoomControlsEnabled(false);// 隐藏缩放按钮
        mUiSettings.setScrollGesturesEnabled(true); // 启用拖动手势
        mUiSettings.setLogoBottomMargin(-50);// 隐藏logo
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);
        mUiSettings.setCompassEnabled(false);

        // zoomBy changes the zoom level by 15 relative to the current level instead of setting
        // level 15.
        aMap.moveCamera(CameraUpdateFactory.zoomBy(15));
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }


    @Override
    public void onDestroyView() {
        // The map view is destroyed before unbind, because ButterKnife's unbind sets the bound
        // fields to null.
        super.onDestroyView();
        if (mAmapMapView != null) {
            Log.e("DTQSearch", "mapview Ondestory");
            mAmapMapView.onDestroy();
        }
        unbinder.unbind(); // 进行解绑
        aMap = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAmapMapView != null) {
            // The map view needs the fragment's pause and resume calls forwarded so it can stop
            // and restart rendering.
            mAmapMapView.onPause();
        }
    }

    @Override
    public void doBack() {

    }

    @Override
    public void doBackKey() {
        // The back key removes this fragment from the stack. doBack above does nothing.
        popFragmentStack();
    }

    @Override
    public void onResume() {
        super.onResume();
        mAmapMapView.onResume();
    }


    private void gotoRoutechoose() {
        Bundle bundle = new Bundle();
        // Only the destination point is passed, under the key "endpoint"; endname is not included.
        bundle.putParcelable("endpoint", endpoint);
        autoSkipFragment(GPSGuideFragment.class, R.id.rl_map, bundle);
    }


    /**
     * 根据关键字搜索地点
     */
    private void keyWordSearch(String searchText) {
        // No bound is set, so results come from the whole of NaviConfig.myCity. A page size of 10
        // matches the ten marker icons.
        PoiSearch.Query query = new PoiSearch.Query(searchText, "",
                NaviConfig.myCity);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setDistanceSort(false);
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页
        mPoiSearch = new PoiSearch(getActivity(), query);
        mPoiSearch.setOnPoiSearchListener(this);
        mPoiSearch.searchPOIAsyn();
    }

    private void nearbySearch(String key) {
        LatLonPoint center = new LatLonPoint(NaviConfig.myLatitude,
                NaviConfig.myLongitude);
        // The radius is in metres around the stored position, and the city is still passed to the
        // query.
        PoiSearch.SearchBound bounds = new PoiSearch.SearchBound(center, 10000);

        PoiSearch.Query query = new PoiSearch.Query(key, "", NaviConfig.myCity);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查询页码
        mPoiSearch = new PoiSearch(getActivity(), query);
        mPoiSearch.setBound(bounds);
        mPoiSearch.setOnPoiSearchListener(this);
        mPoiSearch.searchPOIAsyn();
    }


    /**
     * 地点搜索的上一页
     */

    private void keyPreSearch(int type) {
        // An empty city or keyword ends the request here, before any search is sent, and ends the
        // pull's refresh.
        if (TextUtils.isEmpty(NaviConfig.myCity) || TextUtils.isEmpty(searchStr)) {
            searchListview.onRefreshComplete();
            return;
        }
        PoiSearch.Query query = new PoiSearch.Query(searchStr, "",
                NaviConfig.myCity);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        // For example, curpagenum 3 requests page 2. At page 1 or below no search is sent.
        if (curpagenum > 1) {// 当现在所在页大于1时，重置页数
            requestpagenum = curpagenum - 1;
            query.setPageNum(requestpagenum);// 设置查询页码
            mPoiSearch = new PoiSearch(getActivity(), query);
            if (type == 1) {
                LatLonPoint center = new LatLonPoint(NaviConfig.myLatitude,
                        NaviConfig.myLongitude);
                // Paged nearby searches keep the first search's bound of 10000 m around the
                // current position, so that the pages come from one result set.
                PoiSearch.SearchBound bounds = new PoiSearch.SearchBound(center,
                        10000);
                mPoiSearch.setBound(bounds);
            }
            mPoiSearch.setOnPoiSearchListener(this);
            mPoiSearch.searchPOIAsyn();
        }
    }

    /**
     * 地点搜索的下一页
     */
    private void keyNextSearch(int type) {
        if (TextUtils.isEmpty(NaviConfig.myCity) || TextUtils.isEmpty(searchStr)) {
            searchListview.onRefreshComplete();
            return;
        }
        PoiSearch.Query query = new PoiSearch.Query(searchStr, "",
                NaviConfig.myCity);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        // For example, curpagenum 2 requests page 3. This method has no upper check; the pull-up
        // listener compares curpagenum with sumpage before calling it.
        requestpagenum = curpagenum + 1;
        query.setPageNum(requestpagenum);// 设置查询页码

        mPoiSearch = new PoiSearch(getActivity(), query);
        if (type == 1) {
            LatLonPoint center = new LatLonPoint(NaviConfig.myLatitude,
                    NaviConfig.myLongitude);
            PoiSearch.SearchBound bounds = new PoiSearch.SearchBound(center,
                    10000);
            mPoiSearch.setBound(bounds);
        }
        mPoiSearch.setOnPoiSearchListener(this);
        mPoiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int errorCode) {
        // An answer that comes after onDestroyView has unbound the views is dropped.
        if (getView() == null) {
            return;
        }
        // A null result or a null item list shows the no-result state and leaves curpagenum and
        // sumpage unchanged.
        if (poiResult == null || poiResult.getPois() == null) {
            searchNoResult();
            return;
        }
        // Refreshed on every answer, so the last-page test in the listener uses the latest count.
        sumpage = poiResult.getPageCount();// 更新页数
        // The new page replaces the previous one instead of being appended, so rows 0 to 9 are
        // always the current page.
        if (list_poi != null)
            list_poi.clear();
        for (PoiItem info : poiResult.getPois()) {
            list_poi.add(info);
        }
        // This is the only place curpagenum changes, which is why a failed or empty-result request
        // does not move the page.
        curpagenum = requestpagenum;
        if (list_poi.size() == 0) {
            searchNoResult();
            searchListview.onRefreshComplete();
        } else {
            tvNoSearchResult.setVisibility(View.GONE);
            btnGotohere.setVisibility(View.VISIBLE);
            searchListview.onRefreshComplete();
            // Selects row 0 and scrolls to the top, matching setUI, which highlights item 0 and
            // makes it the destination.
            searchResultAdapter.setItem(0);
            searchResultAdapter.notifyDataSetChanged();
            searchListview.getRefreshableView().setSelection(0);
            if (searchListview != null) {
                setFootHeadText();
                setUI();// 调用UI，绘制，设置点击效果
            }
        }
    }

    /**
     * Used for a null answer and for an empty page. It hides the list and the go-here button, and
     * marks the stored current position instead.
     */
    private void searchNoResult() {
        loading.setVisibility(View.GONE);
        tvNoSearchResult.setVisibility(View.VISIBLE);
        searchListview.setVisibility(View.GONE);
        btnGotohere.setVisibility(View.GONE);
        searchListview.onRefreshComplete();
        aMap.addMarker(new MarkerOptions().position(new LatLng(NaviConfig.myLatitude, NaviConfig.myLongitude)).icon(
                BitmapDescriptorFactory
                        .fromResource(R.mipmap.position_icon)));

        // Centres on the stored position at zoom 16, the same zoom showmarkers uses for a selected
        // result.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                new LatLng(NaviConfig.myLatitude,
                        NaviConfig.myLongitude), 16);
        aMap.animateCamera(update);
    }

    /**
     * Callback for single-item lookups. No such lookup is started in this code, so the method body
     * is empty.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
}
