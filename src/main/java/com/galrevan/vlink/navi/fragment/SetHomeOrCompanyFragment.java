/*
 * Lets the user pick a home address (searchType 0) or a company address (searchType 1), either by
 * typing a query that fetches AMap input tips or by tapping the current-location row. Typing
 * drives autosearch, whose asynchronous answer lands in onGetInputtips and refills list_auto, the
 * same list the adapter shows. Picking a tip or the current location saves it through
 * HomeAndCompanySave. It then broadcasts a "sethomeorcompany" intent with the address, type and
 * coordinates as strings, and pops this fragment if it is shown. searchType must be read from the
 * arguments before any pick happens.
 */
package com.galrevan.vlink.navi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
import com.galrevan.vlink.navi.constant.NaviConfig;
import com.galrevan.vlink.navi.db.HomeAndCompanySave;
import com.galrevan.vlink.navi.interf.AutoGohereCallbak;

import java.util.ArrayList;
import java.util.List;

public class SetHomeOrCompanyFragment extends BaseFragment implements Inputtips.InputtipsListener, AutoGohereCallbak {


    @BindView(R.id.edittext)
    EditText edittext;
    @BindView(R.id.btn_delete)
    Button btnDelete;
    @BindView(R.id.auto_listview)
    ListView autoListview;
    @BindView(R.id.history_listview)
    ListView historyListview;
    Unbinder unbinder;
    private AutoSearchAdapter autoSearchAdapter;
    /**
     * Stays -1 until getdata reads the argument; 0 saves as home, 1 as company, and any other
     * value saves nothing but still broadcasts.
     */
    private int searchType = -1;
    private String address;
    @BindView(R.id.rl_home)
    RelativeLayout rlHome;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_set_home_or_company, container, false);
        // setautoList and setlistener use the bound list views and edit text, so binding has to
        // come first.
        unbinder = ButterKnife.bind(this, view);
        getdata();
         setautoList();
        setlistener();
        return view;
    }


    @Override
    public void doBack() {

    }

    @Override
    public void doBackKey() {
        popFragmentStack();
    }

    /**
     * Last trimmed query text; it is set in afterTextChanged and handed to the adapter when
     * results arrive.
     */
    private String searchText;

    /**
     * Shows the clear button only while searchText is non-empty; it runs after each successful
     * tips response.
     */
    private void resetUI() {
        if (TextUtils.isEmpty(searchText)) {
            btnDelete.setVisibility(View.INVISIBLE);
        } else {
            btnDelete.setVisibility(View.VISIBLE);
        }

    }

    private void setlistener() {
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means input of only spaces counts as empty, so it shows history instead
                // of starting a search.
                searchText = s.toString().trim();
                if (TextUtils.isEmpty(searchText)) {
                    btnDelete.setVisibility(View.INVISIBLE);
                    autoListview.setVisibility(View.INVISIBLE);
                    historyListview.setVisibility(View.VISIBLE);

                } else {
                    btnDelete.setVisibility(View.VISIBLE);
                    autoListview.setVisibility(View.VISIBLE);
                    historyListview.setVisibility(View.INVISIBLE);
                    // Each non-empty edit sends a new request, and its results come back through
                    // onGetInputtips.
                    autosearch(searchText);

                }
            }
        });
        // position indexes list_auto directly, which lines up because the adapter was built over
        // that same list.
        autoListview.setOnItemClickListener((parent, view, position, id) -> {
            switch (searchType) {
                case 0:
                    HomeAndCompanySave.save_home(getActivity(), list_auto.get(position).getName(), list_auto.get(position).getAddress(),
                            list_auto.get(position).getPoint().getLatitude() + "", list_auto.get(position).getPoint().getLongitude() + "");
                    address = list_auto.get(position).getAddress();
                    showShortToast("家庭地址设置成功");
                    break;
                case 1:
                    HomeAndCompanySave.save_company(getActivity(), list_auto.get(position).getName(), list_auto.get(position).getAddress(),
                            list_auto.get(position).getPoint().getLatitude() + "", list_auto.get(position).getPoint().getLongitude() + "");
                    address = list_auto.get(position).getAddress();
                    showShortToast("公司地址设置成功");
                    break;
            }
            // Coordinates go out as strings, e.g. latitude 39.9 becomes "39.9"; address keeps its
            // previous value, null at first, when searchType is neither 0 nor 1.
            Intent intent = new Intent("sethomeorcompany");
            intent.putExtra("address", address);
            intent.putExtra("addressstype", searchType);
            intent.putExtra("endlat", list_auto.get(position).getPoint().getLatitude() + "");
            intent.putExtra("endlog", list_auto.get(position).getPoint().getLongitude() + "");
            if (getActivity() != null) {
                getActivity().sendBroadcast(intent);
            }
            if (isShow()) {
                popFragmentStack();
            }
        });

    }

    private void autosearch(String inputStr) {
        // The query is scoped to NaviConfig.myCity and biased toward the stored current
        // coordinates.
        InputtipsQuery inputquery = new InputtipsQuery(inputStr, NaviConfig.myCity);
        inputquery.setLocation(new LatLonPoint(NaviConfig.myLatitude, NaviConfig.myLongitude));
        Inputtips inputTips = new Inputtips(getActivity(), inputquery);
        inputTips.setInputtipsListener(this);
        Log.e("DTQ", "开始检索");
        // Returns at once; this fragment was set as listener just above, so the answer arrives in
        // onGetInputtips.
        inputTips.requestInputtipsAsyn();
    }

    boolean yuyinType;

    private void getdata() {
        // Bundle.getInt yields 0 when the key is absent, which makes the fragment save a home
        // address; getArguments must not be null here.
        searchType = getArguments().getInt("searchType");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings and clears the bound view fields, which is why
        // onGetInputtips checks getView before touching them.
        unbinder.unbind();
    }


    @OnClick({R.id.btn_delete, R.id.rl_home})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_delete:
                // Clearing the text fires afterTextChanged, which hides the tips list and shows
                // the history list again.
                edittext.setText("");
                break;
            case R.id.rl_home:

                switch (searchType) {
                    case 0:
                        // The POI name is stored as both name and address here, while the
                        // broadcast below carries NaviConfig.myAddress instead.
                        HomeAndCompanySave.save_home(getActivity(), NaviConfig.myPoiName, NaviConfig.myPoiName,
                                NaviConfig.myLatitude + "", NaviConfig.myLongitude + "");
                        showShortToast("家庭地址设置成功");
                        break;
                    case 1:
                        HomeAndCompanySave.save_company(getActivity(), NaviConfig.myPoiName, NaviConfig.myPoiName,
                                NaviConfig.myLatitude + "", NaviConfig.myLongitude + "");
                        showShortToast("公司地址设置成功");
                        break;
                }
                Intent intent = new Intent("sethomeorcompany");
                intent.putExtra("address", NaviConfig.myAddress);
                intent.putExtra("addressstype", searchType);
                intent.putExtra("endlat", NaviConfig.myLatitude+"");
                intent.putExtra("endlog", NaviConfig.myLongitude+"");
                getActivity().sendBroadcast(intent);
                if (isShow()) {
                    popFragmentStack();
                }
                break;
        }
    }

    private void setautoList() {
        // The adapter keeps a reference to list_auto, so onGetInputtips refreshes it by mutating
        // that list and notifying, never by replacing it.
        autoSearchAdapter = new AutoSearchAdapter(list_auto, getActivity(), this, 2);
        autoListview.setAdapter(autoSearchAdapter);
    }


    @Override
    public void getclickPoint(LatLonPoint ponit, String name, String address) {

    }


    /**
     * Current tips: cleared and refilled on each successful response, and read by position in the
     * item-click handler.
     */
    private List<Tip> list_auto = new ArrayList<>();
    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // An answer that comes after onDestroyView has unbound the views is dropped.
        if (getView() == null) {
            return;
        }
        // Only result code 1000 refreshes the list; any other code leaves the old tips in place
        // and shows a no-results toast.
        if (rCode == 1000) {
            Log.e("DTQ", "搜索成功");// 正确返回
            if (list_auto != null) {
                list_auto.clear();
            }
            // Example: 5 tips where 2 lack a POI ID leave 3 rows, and indices in list_auto match
            // the displayed rows.
            for (int i = 0; i < list.size(); i++) {
                //只保留带有POI ID的提示
                if (!TextUtils.isEmpty(list.get(i).getPoiID())) {
                    list_auto.add(list.get(i));
                }
            }
            autoSearchAdapter.setSearchWord(searchText);
            autoSearchAdapter.notifyDataSetChanged();
            resetUI();

        } else {
            showShortToast("暂无搜索结果");
        }

    }

}
