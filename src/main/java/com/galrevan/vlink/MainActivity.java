package com.galrevan.vlink;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.draritix.net.link.api.EYLinkApi;
import com.draritix.net.link.constant.Constant;
import com.draritix.net.link.interfaces.ConnectListener;
import com.draritix.net.link.location.LocationApi;
import com.draritix.net.link.mirror.api.MirrorApi;
import com.draritix.net.link.mirror.intertfaces.MirrorCallBack;
import com.galrevan.vlink.event.FragmentChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends Activity {
    public static MainActivity mainActivity;
    private LocationApi locationApi;
    private MirrorApi mirrorApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        showFragment(new MainFragment());
        EYLinkApi eyLinkApi = EYLinkApi.getApi(this);
        eyLinkApi.setCallBack(connectListener, true);
        eyLinkApi.startManagerService();
        eyLinkApi.startUSBService(getIntent());
        locationApi = LocationApi.getLocationApi(this, 1000);
        locationApi.execute();
        mirrorApi = MirrorApi.getMirrorApi(this);
        mirrorApi.setMirrorCallBack(mirrorCallBack);
        mirrorApi.monitorActivityLife(getApplication());
        mirrorApi.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode == Constant.REQUEST_PERMISSION_GPS) {
            locationApi.setHasPermission(granted);
        } else if (requestCode == Constant.REQUEST_PERMISSIONS_MIRROR && granted) {
            mirrorApi.startCaptureIntent();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.REQUEST_MEDIA_PROJECTION) {
            mirrorApi.setResult(resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EYLinkApi.getApi(this).startUSBService(intent);
    }

    private final ConnectListener connectListener = new ConnectListener() {
        @Override
        public void onConnectSuccess() {
            showToast(R.string.link_connected);
        }

        @Override
        public void onDisConnect() {
            showToast(R.string.link_disconnected);
        }
    };

    private final MirrorCallBack mirrorCallBack = new MirrorCallBack() {
        @Override
        public void mirrorOn() {
            showToast(R.string.mirror_on);
        }

        @Override
        public void mirrorOff() {
            showToast(R.string.mirror_off);
        }
    };

    private void showToast(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, resId, Toast.LENGTH_SHORT).show();
            }
        });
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
        EYLinkApi.getApi(this).release();
        locationApi.release();
        mirrorApi.release();
        super.onDestroy();
    }
}
