package com.galrevan.vlink;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.draritix.net.link.location.LocationThread;
import com.galrevan.vlink.event.FragmentChangeEvent;
import com.galrevan.vlink.navi.fragment.NaviFragment;
import com.galrevan.vlink.navi.interf.FragmentBackHandler;
import com.galrevan.vlink.navi.utils.NaviLocationCallBack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends Activity {
    public static MainActivity mainActivity;
    private LocationThread locationThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        showFragment(new MainFragment());
        // The position the navigation screens use (NaviConfig) comes from the link SDK's locator.
        locationThread = new LocationThread(this, 1000, new NaviLocationCallBack(this));
        new Thread(locationThread).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragmentChange(FragmentChangeEvent event) {
        switch (event.getFragmentId()) {
            case FragmentChangeEvent.MAINFRAGMENT:
                showFragment(new MainFragment());
                break;
            case FragmentChangeEvent.NAVIFRAGMENT:
                showFragment(new NaviFragment());
                break;
        }
    }

    private void showFragment(BaseFragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (!(fragment instanceof FragmentBackHandler) || !((FragmentBackHandler) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        locationThread.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
