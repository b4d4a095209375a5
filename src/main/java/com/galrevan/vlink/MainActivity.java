/*
 * Hosts the app's screens and starts the link and its helpers when created: the link manager and
 * USB service, the upgrade service, Bluetooth where supported, location for both the app's
 * navigation and the location sub-app, and mirroring. Permission and activity results go back to
 * these helpers by request code. Screen changes arrive as EventBus events, and onDestroy releases
 * each helper it started.
 */
package com.galrevan.vlink;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.draritix.net.link.api.EYLinkApi;
import com.draritix.net.link.bt.api.BluetoothApi;
import com.draritix.net.link.constant.Constant;
import com.draritix.net.link.interfaces.ConnectListener;
import com.draritix.net.link.location.LocationApi;
import com.draritix.net.link.location.LocationThread;
import com.draritix.net.link.mirror.api.MirrorApi;
import com.draritix.net.link.mirror.intertfaces.MirrorCallBack;
import com.galrevan.vlink.event.FragmentChangeEvent;
import com.galrevan.vlink.navi.fragment.NaviFragment;
import com.galrevan.vlink.navi.interf.FragmentBackHandler;
import com.galrevan.vlink.navi.utils.NaviLocationCallBack;
import com.galrevan.vlink.update.service.UpgradeService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends Activity {
    /**
     * Set to the newest instance in onCreate.
     */
    public static MainActivity mainActivity;
    private LocationThread locationThread;
    private LocationApi locationApi;
    private MirrorApi mirrorApi;

    /** App upgrade: once bound, the service checks the server. */
    private final ServiceConnection upgradeConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((UpgradeService.MyBinder) service).getService().initCheckUpgrade();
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
        // This registration pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        showFragment(new MainFragment());
        // The position the navigation screens use (NaviConfig) comes from the link SDK's locator.
        locationThread = new LocationThread(this, 1000, new NaviLocationCallBack(this));
        // The locator runs on a thread of its own and is stopped by release in onDestroy.
        new Thread(locationThread).start();
        EYLinkApi eyLinkApi = EYLinkApi.getApi(this);
        eyLinkApi.setCallBack(connectListener, true);
        eyLinkApi.startManagerService();
        // The launching intent is passed on here, and onNewIntent passes each later one, so an
        // intent that arrives while the activity runs is handled too.
        eyLinkApi.startUSBService(getIntent());
        Intent upgrade = new Intent(this, UpgradeService.class);
        startService(upgrade);
        // The service is both started and bound: started so that it outlives the binding, bound so
        // that initCheckUpgrade is called once it connects.
        bindService(upgrade, upgradeConnection, BIND_AUTO_CREATE);
        if (BluetoothApi.isSupport()) {
            BluetoothApi.getBluetoothApi(this).prepare();
        }
        locationApi = LocationApi.getLocationApi(this, 1000);
        locationApi.execute();
        mirrorApi = MirrorApi.getMirrorApi(this);
        mirrorApi.setMirrorCallBack(mirrorCallBack);
        mirrorApi.monitorActivityLife(getApplication());
        mirrorApi.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth is prepared again only if the user turned it on, while the media projection
        // result is passed on whatever its code, so a refusal reaches the mirror too.
        if (requestCode == Constant.REQUEST_ENABLE_BLUETOOTH && resultCode == RESULT_OK) {
            BluetoothApi.getBluetoothApi(this).prepare();
        } else if (requestCode == Constant.REQUEST_MEDIA_PROJECTION) {
            mirrorApi.setResult(resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return; // cancelled, as when a second request comes while one is on screen: the user's answer follows
        }
        // Counts as granted if any one requested permission was; for example, fine location denied
        // with coarse granted counts as granted.
        boolean granted = false;
        for (int result : grantResults) {
            granted |= result == PackageManager.PERMISSION_GRANTED;
        }
        // The app's own LocationThread and the location sub-app's each asked for location and wait for the answer.
        if (requestCode == Constant.REQUEST_PERMISSION_GPS) {
            locationThread.setHasPermission(granted);
            locationApi.setHasPermission(granted);
        } else if (requestCode == Constant.REQUEST_PERMISSIONS_MIRROR && granted) {
            mirrorApi.startCaptureIntent();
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

    /**
     * The toast is posted to the UI thread, as link and mirror callbacks can arrive on other
     * threads.
     */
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
        // Each change builds a new screen that replaces the one in the container; other ids are
        // ignored.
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
        // The screen showing handles back first; the default back runs only if it is no handler or
        // returns false.
        if (!(fragment instanceof FragmentBackHandler) || !((FragmentBackHandler) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Each helper started in onCreate is released, Bluetooth under the same support check.
        locationThread.release();
        EventBus.getDefault().unregister(this);
        EYLinkApi.getApi(this).release();
        // Unbinding does not stop the upgrade service, since it was also started.
        unbindService(upgradeConnection);
        if (BluetoothApi.isSupport()) {
            BluetoothApi.getBluetoothApi(this).release();
        }
        locationApi.release();
        mirrorApi.release();
        super.onDestroy();
    }
}
