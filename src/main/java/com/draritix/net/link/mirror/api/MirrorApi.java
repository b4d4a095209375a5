/*
 * Entry point shared across the process. It binds MirrorService and MirrorControlService from a
 * host Activity and links the two. Call getMirrorApi, then setMirrorCallBack and
 * monitorActivityLife, then execute. Settings are pushed only when the control service connects,
 * so later changes never reach a service that is already bound. The two connection callbacks may
 * arrive in either order, so whichever arrives second hands MirrorService to the control service.
 * release unbinds both and clears the singleton.
 */
package com.draritix.net.link.mirror.api;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.draritix.net.link.location.LocationService;
import com.draritix.net.link.mirror.intertfaces.MirrorCallBack;
import com.draritix.net.link.mirror.service.MirrorControlService;
import com.draritix.net.link.mirror.service.MirrorService;

public class MirrorApi {
    /**
     * Singleton slot. release sets it back to null, so the next getMirrorApi call builds a fresh
     * instance for the given activity.
     */
    private static MirrorApi mirrorApi;

    private MirrorService mirrorService;
    private MirrorControlService mirrorControlService;
    private LocationService locationService;

    private MirrorCallBack mirrorCallBack;
    private Application application;
    /**
     * These flags are copied into the control service when it connects. setSave and setH264UITest
     * are private, so only code inside this class can change them from false.
     */
    private boolean isSave = false;
    private boolean isUITest = false;
    private boolean isBound = false;

    private Activity mActivity;

    private MirrorApi(Activity activity) {
        mActivity = activity;
    }

    /**
     * Returns the existing instance whatever activity is passed. Only the first call with a
     * non-null activity creates the instance, and a null activity before that returns null.
     */
    public static MirrorApi getMirrorApi(Activity activity) {
        if (mirrorApi == null && activity != null) {
            mirrorApi = new MirrorApi(activity);
        }
        return mirrorApi;
    }

    public void setMirrorCallBack(MirrorCallBack mirrorCallBack){
        this.mirrorCallBack = mirrorCallBack;
    }

    /**
     * 传入application，监听Activity声明周期
     */
    public void monitorActivityLife(Application application){
        this.application = application;
    }

    /**
     * 是否保存原数据（默认不保存）
     */
    private void setSave(boolean isSave){
        this.isSave = isSave;
    }

    private void setH264UITest(boolean isUITest){
        this.isUITest = isUITest;
    }

    /**
     * Binding is asynchronous, so both services stay null until their callbacks run. Until then
     * startCaptureIntent does nothing and setResult returns -1.
     */
    public void execute() {
        bindService();
    }

    public void release(){
        unbindService();
        mirrorApi = null;
    }

    public void startCaptureIntent() {
        if (mirrorControlService != null) {
            mirrorControlService.startCaptureIntent();
        }
    }

    /**
     * Returns -1 while the control service is not connected, otherwise whatever the service's own
     * setResult returns.
     */
    public int setResult(int resultCode, Intent intent) {
        int result = -1;
        if (mirrorControlService != null) {
            result = mirrorControlService.setResult(resultCode, intent);
        }
        return result;
    }

    private void bindService() {
        Intent mirrorIntent = new Intent(mActivity, MirrorService.class);
        mActivity.bindService(mirrorIntent, mirrorSC, Context.BIND_AUTO_CREATE);

        Intent mirrorControlIntent = new Intent(mActivity, MirrorControlService.class);
        mActivity.bindService(mirrorControlIntent, mirrorControlSC, Context.BIND_AUTO_CREATE);
        // isBound turns true as soon as both bind requests are issued, before either connection
        // has arrived.
        isBound = true;
    }


    /**
     * The isBound guard stops a second release from unbinding again. Android's unbindService
     * throws IllegalArgumentException for a connection that is no longer registered.
     */
    private void unbindService() {
        if (isBound && null != mirrorSC) {
            mActivity.unbindService(mirrorSC);
        }

        if (isBound && null != mirrorControlSC) {
            mActivity.unbindService(mirrorControlSC);
        }
        isBound = false;
    }

    private ServiceConnection mirrorSC = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            // The cast only works with the service's local binder, which means the service runs in
            // this same process.
            MirrorService.MyBinder myBinder = (MirrorService.MyBinder) iBinder;
            mirrorService = myBinder.getService();

            if(mirrorControlService != null){
                mirrorControlService.setMirrorService(mirrorService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    private ServiceConnection mirrorControlSC = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            MirrorControlService.MyBinder myBinder = (MirrorControlService.MyBinder) iBinder;
            mirrorControlService = myBinder.getService();

            // The callback, flags and Application are handed over only once, here, when the
            // connection is made.
            mirrorControlService.setActivityMirrorCallBack(mActivity, mirrorCallBack);
            mirrorControlService.setSave(isSave);
            mirrorControlService.setH264UITest(isUITest);

            if(application != null) {
                mirrorControlService.monitorActivityLife(application);
            }

            if(mirrorService != null){
                mirrorControlService.setMirrorService(mirrorService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
}
