/*
 * Runs the navigation search screen. Typed text goes through an AMap Inputtips query, and the
 * suggestions fill the auto list. When the box is empty, the history list is shown instead, filled
 * from HistoryDaoOpe. Choosing a suggestion or history entry that has coordinates opens
 * GPSGuideFragment with an "endpoint" LatLonPoint; keyword entries, the search button and the
 * category tiles open SearchResultFragment through skipSearchResult. Home and company addresses
 * are read from the "HOME" and "COMPANY" SharedPreferences at start and replaced when a
 * "sethomeorcompany" broadcast arrives. onCreateView binds the views before init uses them, and
 * the receiver registered in init is unregistered in onDestroyView.
 */
package com.galrevan.vlink.navi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.galrevan.vlink.BaseFragment;
import com.galrevan.vlink.R;
import com.galrevan.vlink.navi.adapter.AutoSearchAdapter;
import com.galrevan.vlink.navi.adapter.SearchHistoryAdapter;
import com.galrevan.vlink.navi.bean.HistoryBean;
import com.galrevan.vlink.navi.constant.NaviConfig;
import com.galrevan.vlink.navi.db.HistoryDaoOpe;
import com.galrevan.vlink.navi.interf.AutoGohereCallbak;
import com.galrevan.vlink.navi.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 */

public class SearchFragment extends BaseFragment implements Inputtips.InputtipsListener
        ,AutoGohereCallbak {


    //----------------------控件
    @BindView(R.id.edittext)
    EditText edittext;
    @BindView(R.id.btn_delete)
    Button btnDelete;
    @BindView(R.id.btn_search)
    Button btnSearch;
    @BindView(R.id.rl_oail)
    RelativeLayout rlOail;
    @BindView(R.id.rl_p)
    RelativeLayout rlP;
    @BindView(R.id.rl_nearby)
    LinearLayout rlNearby;
    @BindView(R.id.rl_scene)
    RelativeLayout rlScene;
    @BindView(R.id.rl_hostel)
    RelativeLayout rlHostel;
    @BindView(R.id.rl_food)
    RelativeLayout rlFood;
    @BindView(R.id.rl_more)
    RelativeLayout rlMore;
    @BindView(R.id.auto_listview)
    ListView autoListview;
    @BindView(R.id.history_listview)
    ListView historyListview;
    @BindView(R.id.tv_homeaddress)
    TextView tvHomeaddress;
    @BindView(R.id.btn_edithome)
    Button btnEdithome;
    @BindView(R.id.rl_btn_edithome)
    RelativeLayout rlBtnEdithome;
    @BindView(R.id.rl_home)
    RelativeLayout rlHome;
    @BindView(R.id.tv_company)
    TextView tvCompany;
    @BindView(R.id.rl_company)
    RelativeLayout rlCompany;
    @BindView(R.id.btn_editcompany)
    Button btnEditcompany;
    @BindView(R.id.rl_editcompany)
    RelativeLayout rlEditcompany;
    @BindView(R.id.tv_companyaddress)
    TextView tvCompanyaddress;

    //----------------------变量
    SharedPreferences spporthome,spportcompany;
    Unbinder unbinder;
    @BindView(R.id.rl_clearHistory)
    RelativeLayout rlClearHistory;

    //----定义搜索列表以及适配器
    private String searchText;
    /**
     * Backs autoSearchAdapter by reference. onGetInputtips clears and refills this same list, so
     * reassigning the field would leave the adapter showing a stale list.
     */
    private List<Tip> list_auto = new ArrayList<>();
    private AutoSearchAdapter autoSearchAdapter;

    /**
     * Coordinates stay strings, as they come from preferences or broadcast extras. An empty
     * latitude means "not set" and is checked in onViewClicked before Double.parseDouble is
     * called.
     */
    String homeaddress,companyaddress,homeLatitude,homeLongitude,companyLatitude,companyLongitude;

    /**
     * Created in startQueryHistory and shared with searchHistoryAdapter. Every save reloads it
     * from the database, so it mirrors what queryAll returns.
     */
    private List<HistoryBean> historyBeanslist;
    private SearchHistoryAdapter searchHistoryAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("DTQ","searchfragment oncreate");
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated layout must be bound before init, because init reads and writes the bound
        // views through getHome, getcompany and the listeners.
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        unbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    //-----------------设置监听器listener
    private void setclickListener() {
        //最大的编辑框内容实时监听
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes input of only spaces count as empty, which switches the screen
                // back to the history list and sends no query.
                searchText = s.toString().trim();
                if (TextUtils.isEmpty(searchText)) {
                    btnDelete.setVisibility(View.INVISIBLE);
                    btnSearch.setVisibility(View.INVISIBLE);
                    autoListview.setVisibility(View.INVISIBLE);
                    historyListview.setVisibility(View.VISIBLE);

                } else {
                    btnDelete.setVisibility(View.VISIBLE);
                    btnSearch.setVisibility(View.VISIBLE);
                    autoListview.setVisibility(View.VISIBLE);
                    historyListview.setVisibility(View.INVISIBLE);
                    // Each non-empty edit sends its own asynchronous request. The answers come
                    // back through onGetInputtips, which fills list_auto.
                    autosearch(searchText);
                }
            }
        });
        //----给自动搜索列表监听
        autoListview.setOnItemClickListener((parent, view, position, id) -> {
            // A tip with no POI ID has no place to navigate to. Its name is run as a keyword
            // search (searchType 0) instead.
            if(TextUtils.isEmpty(list_auto.get(position).getPoiID())){//没定位啊,
                searchText = list_auto.get(position).getName();
                skipSearchResult(searchText, 0);
            }else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("endpoint", list_auto.get(position).getPoint());

                //此处得到的 点 存入数据库 历史记录。
                historyBeanslist.add(0,new HistoryBean(0,list_auto.get(position).getName(),
                        list_auto.get(position).getAddress(),
                        list_auto.get(position).getPoint().getLongitude(),
                        list_auto.get(position).getPoint().getLatitude(),""));
                // The chosen tip is stored with empty trailing text. Its longitude and latitude
                // are taken from the tip's point.
                HistoryDaoOpe.saveData(getActivity(), new HistoryBean(0, list_auto.get(position).getName(),
                        list_auto.get(position).getAddress(), list_auto.get(position).getPoint().getLongitude(), list_auto.get(position).getPoint().getLatitude(),""));
                // The in-memory list is rebuilt from queryAll instead of patched, so the order and
                // contents shown match the stored records.
                historyBeanslist.clear();
                List<HistoryBean> queryPagingList = HistoryDaoOpe.queryAll(getActivity());
                historyBeanslist.addAll(queryPagingList);
                if (searchHistoryAdapter != null)
                    searchHistoryAdapter.notifyDataSetChanged();

                // 搜索的目的地
                autoSkipFragment(GPSGuideFragment.class, R.id.rl_map, bundle);
            }
        });
        //历史记录的的item被点击
        historyListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A stored latitude of exactly 0 is treated as an entry with no location. Such an
                // entry is re-run as a keyword search on its name instead of being navigated to.
                if(historyBeanslist.get(position).getLatitude() ==0){
                    skipSearchResult(historyBeanslist.get(position).getName(), 0);
                }else{
                    // LatLonPoint takes latitude first, then longitude. This is the reverse of the
                    // order used when building HistoryBean.
                    LatLonPoint ponit_history = new LatLonPoint(historyBeanslist.get(position).getLatitude(),historyBeanslist.get(position).getLongitude());
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("endpoint", ponit_history);
                    autoSkipFragment(GPSGuideFragment.class, R.id.rl_map, bundle);
                }
            }
        });
        //历史记录：单个item长按可以删除这个历史记录。
        historyListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                new CustomDialog.Builder(getActivity())
                        .setTitle("您确定要删除这条记录吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The record is removed from the database first and then from the
                                // list at the same position. That position was captured when the
                                // long-press began.
                                HistoryDaoOpe.deleteData(getActivity(), historyBeanslist.get(position));
                                historyBeanslist.remove(position);
                                searchHistoryAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
                // Returning true consumes the long press, so the ordinary item click handler does
                // not also run and start navigation.
                return true;
            }
        });
    }

    // 有网 上搜索
    private void autosearch(String s) {
        // The query carries the current city from NaviConfig. The next line adds the last known
        // position, so suggestions are requested around the user.
        InputtipsQuery inputquery = new InputtipsQuery(s, NaviConfig.myCity);
        inputquery.setLocation(new LatLonPoint(NaviConfig.myLatitude, NaviConfig.myLongitude));
        Inputtips inputTips = new Inputtips(getActivity(), inputquery);
        inputTips.setInputtipsListener(this);
        Log.e("DTQ", "开始检索");
        inputTips.requestInputtipsAsyn();
    }
    //输入监听
    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // An answer that comes after onDestroyView has unbound the views is dropped.
        if (getView() == null) {
            return;
        }
        // 1000 is the only rCode treated as success. Any other code leaves the previous
        // suggestions in place and shows a "no results" toast.
        if (rCode == 1000) {// 正确返回
            Log.e("DTQ", "搜索成功");
            if (list_auto != null) {
                // list_auto is set when the field is declared, so this clear always runs in
                // practice. The list is then refilled in place for the adapter.
                list_auto.clear();
            }
            list_auto.addAll(list);
            // The adapter receives the text current at answer time, which may be newer than the
            // text the request was sent with.
            autoSearchAdapter.setSearchWord(searchText);
            autoSearchAdapter.notifyDataSetChanged();
            // Button visibility is reapplied from searchText, which may have changed while the
            // request was in flight.
            resetUI();
        } else {
            showShortToast("暂无搜索结果");
        }
    }

    private void init() {
        // Steps run in order: receiver, saved home and company, stored history, listeners, then
        // the suggestion adapter. autoSearchAdapter only exists after setautoList, and it is used
        // once an answer arrives.
        regisBroadcastReciver();
        //----------------------获取家和公司地址，
        getHome();
        getcompany();

        startQueryHistory();

        setclickListener();
        setautoList();
    }

    private void setautoList() {
        //自动后搜索列表
        autoSearchAdapter = new AutoSearchAdapter(list_auto, getActivity(),this,1);
        autoListview.setAdapter(autoSearchAdapter);
    }

    private void startQueryHistory() {
        historyBeanslist = new ArrayList<>();
        List<HistoryBean> queryPagingList = HistoryDaoOpe.queryAll(getActivity());
        historyBeanslist.addAll(queryPagingList);
        // The adapter gets the same list object that later saves and deletes change. This is why
        // notifyDataSetChanged alone is enough to refresh it.
        searchHistoryAdapter = new SearchHistoryAdapter(historyBeanslist, getActivity(),0);
        historyListview.setAdapter(searchHistoryAdapter);
        searchHistoryAdapter.setFragment(this);
        searchHistoryAdapter.setSearchFragment(this);
        // The "clear all" row is shown only when at least one record was loaded. The clear handler
        // hides it again with GONE.
        if(queryPagingList.size()>0){
            rlClearHistory.setVisibility(View.VISIBLE);
        }
    }

    private void resetUI() {
        if (TextUtils.isEmpty(searchText)) {
            btnDelete.setVisibility(View.INVISIBLE);
            btnSearch.setVisibility(View.INVISIBLE);
        } else {
            btnDelete.setVisibility(View.VISIBLE);
            btnSearch.setVisibility(View.VISIBLE);
        }
    }

    private void regisBroadcastReciver() {
        IntentFilter myintentfilter = new IntentFilter();
        myintentfilter.addAction("sethomeorcompany");
        // Without an attached activity nothing is registered; onDestroyView applies the same check
        // before unregistering.
        if(getActivity() !=null) {
            // From API 33 the three-argument form marks the receiver as not exported. Older
            // versions use the plain call, which has no such flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(broadcastReceiver, myintentfilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(broadcastReceiver, myintentfilter);
            }
        }
    }

    //广播
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("sethomeorcompany".equals(action)){
                String address = intent.getStringExtra("address");
                // A missing "addressstype" extra gives -1, which matches neither case, so the
                // broadcast changes nothing. 0 means home and 1 means company, the same values
                // used as searchType in onViewClicked.
                int type = intent.getIntExtra("addressstype",-1);
                switch (type){
                    case 0:
                        homeaddress = address;
                        tvHomeaddress.setText(address);
                        // The coordinates arrive as string extras. An absent extra leaves the
                        // field null, and TextUtils.isEmpty treats null as unset in onViewClicked.
                        homeLatitude = intent.getStringExtra("endlat");
                        homeLongitude = intent.getStringExtra("endlog");
                        showShortToast("家庭地址设置成功");
                        break;
                    case 1:
                        companyaddress = address;
                        tvCompanyaddress.setText(address);
                        companyLatitude = intent.getStringExtra("endlat");
                        companyLongitude = intent.getStringExtra("endlog");
                        showShortToast("公司地址设置成功");
                        break;
                }
            }
        }
    };

    //----------------------------------获取公司地址
    private void getcompany() {
        if(getActivity() !=null) {
            // Reads the "COMPANY" preferences. The same key names are used under "HOME" in
            // getHome.
            spportcompany = getActivity().getSharedPreferences(
                    "COMPANY", Context.MODE_PRIVATE);
            companyaddress = spportcompany.getString("ADDRESS", "");
            companyLatitude = spportcompany.getString("LATITUDE", "");
            companyLongitude = spportcompany.getString("LONGITUDE", "");
            if(!TextUtils.isEmpty(companyaddress)){
                tvCompanyaddress.setText(companyaddress);
            }else{
                // With no saved address the label invites the user to set one. Latitude stays
                // empty, so a tap on rl_company opens the settings screen instead of navigation.
                tvCompanyaddress.setText("去设置");
            }

        }
    }
    //----------------------------------获取家庭地址
    private void getHome() {
        if(getActivity() !=null) {
            spporthome = getActivity().getSharedPreferences(
                    "HOME", Context.MODE_PRIVATE);
            // Missing keys give empty strings, never null, so the isEmpty checks below and in
            // onViewClicked decide whether a home is set.
            homeaddress = spporthome.getString("ADDRESS", "");
            homeLatitude = spporthome.getString("LATITUDE", "");
            homeLongitude = spporthome.getString("LONGITUDE", "");
            if(!TextUtils.isEmpty(homeaddress)){
                tvHomeaddress.setText(homeaddress);
            }else{
                tvHomeaddress.setText("去设置");
            }

        }
    }

    @OnClick({R.id.btn_delete, R.id.btn_search,
            R.id.rl_btn_edithome,R.id.rl_editcompany,R.id.rl_home,R.id.rl_company,
            R.id.rl_oail, R.id.rl_p, R.id.rl_scene, R.id.rl_hostel, R.id.rl_food,R.id.rl_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_delete:
                // Clearing the text also runs afterTextChanged, which hides the delete and search
                // buttons. The list visibility is also set here directly.
                edittext.setText("");
                autoListview.setVisibility(View.INVISIBLE);
                historyListview.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_search:
                // Searches the current trimmed text as a keyword (type 0). searchText is whatever
                // afterTextChanged last stored.
                skipSearchResult(searchText, 0);
                break;
            case R.id.rl_btn_edithome:
                Bundle bundle2 = new Bundle();
                bundle2.putInt("searchType",0);
                autoSkipFragment(SetHomeOrCompanyFragment.class, R.id.rl_map, bundle2);
                break;
            case R.id.rl_home:
                // Only latitude is checked. When it is set, longitude is also parsed as a double;
                // for example "31.2" and "121.5" become LatLonPoint(31.2, 121.5).
                if(TextUtils.isEmpty(homeLatitude)){
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("searchType",0);
                    autoSkipFragment(SetHomeOrCompanyFragment.class, R.id.rl_map, bundle3);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("endpoint", new LatLonPoint(Double.parseDouble(homeLatitude), Double.parseDouble(homeLongitude)));
                    autoSkipFragment(GPSGuideFragment.class, R.id.rl_map, bundle);
                }
                break;
            case R.id.rl_editcompany:
                // 设置公司  地址
                Bundle bundle1 = new Bundle();
                bundle1.putInt("searchType",1);
                autoSkipFragment(SetHomeOrCompanyFragment.class, R.id.rl_map, bundle1);
                break;
            case R.id.rl_company:
                if(TextUtils.isEmpty(companyLatitude)){
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("searchType",1);
                    autoSkipFragment(SetHomeOrCompanyFragment.class, R.id.rl_map, bundle3);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("endpoint", new LatLonPoint(Double.parseDouble(companyLatitude), Double.parseDouble(companyLongitude)));
                    autoSkipFragment(GPSGuideFragment.class, R.id.rl_map, bundle);
                }
                break;
            case R.id.rl_oail:
                // The category tiles send fixed keywords with searchType 1, so
                // SearchResultFragment handles them as category searches rather than typed
                // keywords.
                skipSearchResult("加油站", 1);
                break;
            case R.id.rl_p:
                skipSearchResult("停车场", 1);
                break;
            case R.id.rl_scene:
                skipSearchResult("景点", 1);
                break;
            case R.id.rl_hostel:
                skipSearchResult("酒店", 1);
                break;
            case R.id.rl_food:
                skipSearchResult("美食", 1);
                break;
            case R.id.rl_more:
                Bundle bundle = new Bundle();
                // The "more" tile opens MoreNearbyFragment with the same fromIndex of 1 that
                // skipSearchResult sends.
                bundle.putInt("fromIndex", 1);
                autoSkipFragment(MoreNearbyFragment.class, R.id.rl_map, bundle);
                break;

        }
    }

    /**
     * fromIndex is always 1 from this screen; searchType separates keyword searches (0) from
     * category searches (1).
     */
    private void skipSearchResult(String searchText, int searchType) {
        Bundle bundle_search = new Bundle();
        bundle_search.putInt("fromIndex", 1);
        bundle_search.putInt("searchType", searchType);
        bundle_search.putString("searchStr", searchText);
        // Each result screen opens into R.id.rl_map, the container every navigation from this
        // fragment uses.
        autoSkipFragment(SearchResultFragment.class, R.id.rl_map, bundle_search);
    }


    @Override
    public void doBack() {
            // do nothing
    }

    @Override
    public void doBackKey() {
        // The hardware back key pops the fragment stack and returns to the previous screen.
        popFragmentStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are unbound before the receiver is removed. The receiver writes to tvHomeaddress
        // and tvCompanyaddress, so it must not outlive the views.
        unbinder.unbind();
        // Registered in onCreateView, so the receiver goes with the views it writes to.
        if(broadcastReceiver !=null && getActivity()!=null)
            getActivity().unregisterReceiver(broadcastReceiver);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.rl_clearHistory)
    public void onViewClicked() {
        new CustomDialog.Builder(getActivity())
                .setTitle("您确定要删除全部记录吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the database, the in-memory list and the "clear all" row
                        // together, then refreshes the adapter so the empty list is drawn.
                        HistoryDaoOpe.deleteAllData(getActivity());
                        historyBeanslist.clear();
                        rlClearHistory.setVisibility(View.GONE);
                        searchHistoryAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    //目的地设置那里
    @Override
    public void getclickPoint(LatLonPoint ponit,String name,String address) {
        // Called through the AutoGohereCallbak handed to AutoSearchAdapter. It saves the chosen
        // place to history and reloads the list, as the suggestion click does, then starts
        // guidance to that point.
        Bundle bundle = new Bundle();
        bundle.putParcelable("endpoint", ponit);
        //此处得到的 点 存入数据库 历史记录。
        HistoryDaoOpe.saveData(getActivity(), new HistoryBean(0, name,
                 address, ponit.getLongitude(), ponit.getLatitude(),""));
        // Reloading from queryAll means the new record shows up wherever the database query places
        // it.
        historyBeanslist.clear();
        List<HistoryBean> queryPagingList = HistoryDaoOpe.queryAll(getActivity());
        historyBeanslist.addAll(queryPagingList);
        if (searchHistoryAdapter != null)
            searchHistoryAdapter.notifyDataSetChanged();
        autoSkipFragment(GPSGuideFragment.class, R.id.rl_map, bundle);
    }


}
