package com.galrevan.vlink;

import android.app.Activity;
import android.os.Bundle;

import com.galrevan.vlink.event.FragmentChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends Activity {
    public static MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        showFragment(new MainFragment());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragmentChange(FragmentChangeEvent event) {
        switch (event.getFragmentId()) {
            case FragmentChangeEvent.MAINFRAGMENT:
                showFragment(new MainFragment());
                break;
        }
    }

    private void showFragment(BaseFragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
