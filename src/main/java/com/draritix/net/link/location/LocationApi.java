/*
 * Process-wide entry point that binds LocationService and hands it the activity and report
 * interval once the binding completes. Callers get the single instance, call execute to bind, may
 * pass on the permission result, and call release to unbind and clear the instance.
 */
package com.draritix.net.link.location;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class LocationApi {
	private int interval = 1000;  // 1000 ms 上传一次
	private LocationService locationService;
	private Activity mActivity;
	private static LocationApi locationApi;

	private LocationApi(Activity activity, int interval){
		this.mActivity = activity;
		this.interval = interval;
	}

	/**
	 * The first call with a non-null activity creates the instance, and later calls return it and
	 * ignore their arguments. A null activity before that yields null.
	 */
	public static LocationApi getLocationApi(Activity activity, int interval){
		if(locationApi == null){
			if(activity != null){
				locationApi = new LocationApi(activity, interval);
			}
		}
		return locationApi;
	}

	/**
	 * Does nothing until onServiceConnected has stored the service.
	 */
	public void setHasPermission(boolean hasPermission){
		if(locationService != null){
			locationService.setHasPermission(hasPermission);
		}
	}

	public void execute(){
		bindService();
	}

	public void release(){
		unbindService();
		// Clearing the static lets the next getLocationApi build a fresh instance with new
		// arguments.
		locationApi = null;
	}

	private void bindService(){
		Intent locationIntent = new Intent(mActivity, LocationService.class);
		mActivity.bindService(locationIntent, locationSC, Service.BIND_AUTO_CREATE);
	}

	private void unbindService(){
		if(locationSC != null){
			mActivity.unbindService(locationSC);
		}
	}

	private ServiceConnection locationSC = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			locationService = ((LocationService.MyBinder)service).getService();
			locationService.setActivityInterval(mActivity, interval);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {

		}
	};
}
