/*
 * Shows the home screen's seven image buttons and turns each tap into a FragmentChangeEvent posted
 * on the default EventBus, so whatever subscribes to that event swaps the visible fragment.
 * onCreateView inflates fragment_main and binds the button fields through ButterKnife, keeping the
 * returned Unbinder. onDestroyView releases those bindings, so the fields are only usable between
 * these two calls. The fragment keeps no other state.
 */
package com.galrevan.vlink;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galrevan.vlink.event.FragmentChangeEvent;

import org.greenrobot.eventbus.EventBus;

public class MainFragment extends BaseFragment {
    /**
     * Set by ButterKnife.bind in onCreateView; unbind in onDestroyView nulls the bound button
     * fields again.
     */
    Unbinder unbinder;
    @BindView(R.id.naviBtn)ImageButton naviBtn;
    @BindView(R.id.wechatBtn)ImageButton wechatBtn;
    @BindView(R.id.newsBtn)ImageButton newsBtn;
    @BindView(R.id.radioBtn)ImageButton radioBtn;
    @BindView(R.id.musicBtn)ImageButton musicBtn;
    @BindView(R.id.weatherBtn)ImageButton weatherBtn;
    @BindView(R.id.mirrorBtn)ImageButton mirrorBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Binding has to follow inflation because each bound id is looked up inside the inflated
        // view, and a missing id fails here rather than at the first tap.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Empty override, so a back request passed to this fragment changes nothing.
     */
    @Override
    public void doBack() {

    }

    /**
     * One handler serves all seven buttons, and the switch maps the clicked id to its event
     * constant; e.g. a tap on weatherBtn posts id 6 (WEATHERFRAGMENT). An id added to the
     * annotation without a case is ignored, and MAINFRAGMENT (0) is never posted from here.
     */
    @OnClick({R.id.musicBtn, R.id.weatherBtn, R.id.mirrorBtn, R.id.naviBtn, R.id.newsBtn, R.id.wechatBtn, R.id.radioBtn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.musicBtn:
                EventBus.getDefault().post(new FragmentChangeEvent(FragmentChangeEvent.MUSICFRAGMENT));
                break;
            case R.id.weatherBtn:
                EventBus.getDefault().post(new FragmentChangeEvent(FragmentChangeEvent.WEATHERFRAGMENT));
                break;
            case R.id.mirrorBtn:
                EventBus.getDefault().post(new FragmentChangeEvent(FragmentChangeEvent.MIRRORFRAGMENT));
                break;
            case R.id.naviBtn:
                EventBus.getDefault().post(new FragmentChangeEvent(FragmentChangeEvent.NAVIFRAGMENT));
                break;
            case R.id.newsBtn:
                EventBus.getDefault().post(new FragmentChangeEvent(FragmentChangeEvent.NEWSFRAGMENT));
                break;
            case R.id.wechatBtn:
                EventBus.getDefault().post(new FragmentChangeEvent(FragmentChangeEvent.WECHATFRAGMENT));
                break;
            case R.id.radioBtn:
                EventBus.getDefault().post(new FragmentChangeEvent(FragmentChangeEvent.RADIOFRAGMENT));
                break;
        }
    }
}
