package com.galrevan.vlink;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.galrevan.vlink.event.FragmentChangeEvent;
import com.galrevan.vlink.update.service.UpgradeService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends Activity {
    public static MainActivity mainActivity;

    /** App upgrade: once bound, the service checks the server. */
    private final ServiceConnection upgradeConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof UpgradeService.MyBinder) {
                ((UpgradeService.MyBinder) service).getService().initCheckUpgrade();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        showFragment(new MainFragment());
        Intent upgrade = new Intent(this, UpgradeService.class);
        startService(upgrade);
        bindService(upgrade, upgradeConnection, BIND_AUTO_CREATE);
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
        unbindService(upgradeConnection);
        super.onDestroy();
    }
}
