/*
 * Shows nearby-search categories in a list and opens a search result screen for a keyword chosen
 * from it. onCreateView inflates the layout, binds llMorenearby and reads optional arguments. It
 * then builds a MoreNearbyBean from the parallel category arrays and hands it to a
 * MoreNearbyAdapter, with this fragment as its NearbyCallback. A keyword arriving through
 * nearbySearch is packed into a Bundle and passed on to SearchResultFragment for the rl_map
 * container.
 */
package com.galrevan.vlink.navi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.galrevan.vlink.BaseFragment;
import com.galrevan.vlink.R;
import com.galrevan.vlink.bean.MoreNearbyBean;
import com.galrevan.vlink.navi.adapter.MoreNearbyAdapter;
import com.galrevan.vlink.navi.interf.NearbyCallback;

import java.util.ArrayList;
import java.util.List;

public class MoreNearbyFragment extends BaseFragment implements NearbyCallback, PoiSearch.OnPoiSearchListener {
    @BindView(R.id.ll_morenearby)
    ListView llMorenearby;
    Unbinder unbinder;

    Button btnYingyeting;
    private boolean isVisible = true;
    /**
     * -1 marks that no arguments were supplied; getdata covers arguments that exist but lack this
     * key.
     */
    private int morenearbyType = -1;
    private MoreNearbyAdapter moreAdapter;
    /**
     * name, pic and the list built in setdata from hotKeywords to shoppingKeywords are parallel.
     * Each holds eight entries, and index i of each belongs to the same category. Adding a category
     * means adding to all three at the same position.
     */
    private String[] name = {"热门", "吃", "住", "行", "玩", "游", "生活", "购"};
    private String[] hotKeywords = {"洗浴", "网吧", "商场", "超市", "医院", "足疗", "快递", "药店", "KTV", "夜店", "美容美发", "营业厅"};
    private String[] eatKeywords = {"快餐", "中餐", "火锅", "烤肉", "咖啡厅", "小吃", "自助餐", "西餐", "糕饼店", "韩国料理", "日本料理", "东南亚菜"};
    private String[] stayKeywords = {"宾馆", "星级酒店", "酒店", "快捷酒店", "三星酒店", "主题酒店", "招待所", "青年旅舍", "度假公寓", "民宿", "钟点房", "旅馆"};
    private String[] transportKeywords = {"加油站", "加气站", "停车场", "地铁站", "机场", "客运站", "火车站", "公交站", "火车票代售", "洗车店", "汽车维修", "高速口收费站"};
    private String[] playKeywords = {"网吧", "洗浴", "足疗", "KTV", "夜店", "电影院", "酒吧", "体育馆", "游泳馆", "台球", "棋牌室", "桌游"};
    private String[] travelKeywords = {"著名景点", "游乐园", "公园", "博物馆", "动物园", "植物园", "温泉", "展览馆", "农家乐", "步行街", "度假村", "广场"};
    private String[] lifeKeywords = {"医院", "银行", "快递", "诊所", "美容美发", "营业厅", "厕所", "ATM", "照相馆", "理发店", "宠物", "图书馆"};
    private String[] shoppingKeywords = {"超市", "商场", "药店", "步行街", "便利店", "建材市场", "五金店", "书店", "花店", "菜市场", "花鸟市场", "家具城"};
    private int[] pic = {R.mipmap.icon_hot, R.mipmap.nearby_icon_eat, R.mipmap.nearby_icon_home,
            R.mipmap.nearby_icon_go, R.mipmap.nearby_icon_play, R.mipmap.nearby_icon_travel,
            R.mipmap.nearby_icon_life, R.mipmap.nearby_icon_shopping};
    // 周边搜索
    private PoiSearch mPoiSearch = null; // 高德搜索
    private ArrayList<PoiItem> list_poi = new ArrayList<PoiItem>();
    private int fromIndex = -1; // 跳转索引

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater
                .inflate(R.layout.fragment_more_nearby, container, false);
        // Binding must come before setdata, which calls setAdapter on llMorenearby; before bind
        // that field is still null.
        unbinder = ButterKnife.bind(this, view);

        getdata();
        setdata();
        return view;
    }

    /**
     * A new bean and adapter are created on every onCreateView, so returning to this fragment
     * rebuilds the list from the arrays instead of reusing an earlier adapter.
     */
    private void setdata() {
        MoreNearbyBean bean = new MoreNearbyBean();
        bean.setNameListStr(name);
        bean.setPic(pic);
        List<String[]> list = new ArrayList<>();
        list.add(hotKeywords);
        list.add(eatKeywords);
        list.add(stayKeywords);
        list.add(transportKeywords);
        list.add(playKeywords);
        list.add(travelKeywords);
        list.add(lifeKeywords);
        list.add(shoppingKeywords);
        bean.setListContentStr(list);
        // The adapter gets this fragment as its NearbyCallback; nearbySearch is the method of that
        // interface implemented here.
        moreAdapter = new MoreNearbyAdapter(getActivity(), bean, this);
        llMorenearby.setAdapter(moreAdapter);
    }

    private void getdata() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so a Bundle without these keys replaces
            // both -1 defaults with 0.
            morenearbyType = bundle.getInt("morenearbyType");
            fromIndex = bundle.getInt("fromIndex");
        }
    }

    @Override
    public void doBack() {
    }

    @Override
    public void doBackKey() {
        popFragmentStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind clears the view fields set by ButterKnife.bind, and ButterKnife's bindings throw
        // if unbind runs twice, so each onDestroyView must pair with exactly one onCreateView.
        unbinder.unbind();
    }

    @Override
    public void nearbySearch(String key) {
        nearbyBySearch(key);
    }

    private void nearbyBySearch(String keyword) {
        Bundle bundle_search = new Bundle();
        // The result screen always gets fromIndex 2 and searchType 1, whatever fromIndex this
        // fragment itself received, plus the keyword as searchStr.
        bundle_search.putInt("fromIndex", 2);
        bundle_search.putInt("searchType", 1);
        bundle_search.putString("searchStr", keyword);
        // autoSkipFragment is given SearchResultFragment, the rl_map container id and the
        // arguments built above.
        autoSkipFragment(SearchResultFragment.class, R.id.rl_map,
                bundle_search);
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int resultCode) {
    }


}
