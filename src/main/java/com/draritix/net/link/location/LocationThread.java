/*
 * Runnable that, on its own thread, checks the GPS provider and location permission and waits
 * until permission is settled. It then has gpsHandler on the main looper register GPS and network
 * listeners and start two helper threads. Each listener removes itself after one fix, stores the
 * fix in the static fields and asks to be registered again after interval. AddressThread
 * reverse-geocodes the latest fix and SendThread hands it to the callback every interval ms.
 * Meanwhile run counts seconds without a fix and re-requests both providers when both go quiet.
 */
package com.draritix.net.link.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.draritix.net.link.constant.Constant;
import com.draritix.net.link.util.LogUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationThread implements Runnable {
	private static final int REQUEST_LOCATION = 0;
	private static final int REQUEST_LOCATION_GPS = 1;
	private static final int REQUEST_LOCATION_NET = 2;
	private static final String TAG = LocationThread.class.getSimpleName();
	private int interval = 1000;
	/**
	 * Volatile because run, both helper threads and the main-thread listeners all read it while
	 * other threads set it.
	 */
	private volatile boolean isHalted = false;
	private boolean hasPermission = false;
	private Activity mActivity;
	private AddressThread addressThread;
	private SendThread sendThread;

	private boolean gpsEnable = true;
	private boolean gpsGot = false;
	/**
	 * Seconds since the last GPS and network fix. run raises them once per second and the
	 * listeners reset them; timeout is measured in the same one-second steps.
	 */
	private int gpsCount = 0;
	private int netCount = 0;

	private LocationManager mLocationManager;
	/**
	 * Static, so every instance shares them and they outlive release. A new worker starts with the
	 * previous worker's last fix and place names, and its SendThread reports them before any new
	 * fix arrives.
	 */
	private static Location mlocation;
	private static double longitude;
	private static double latitude;
	private static float speed;
	private static float accuracy;
	private static float bearing;
	private static long time;
	private static String adminArea = "";
	private static String locality = "";
	private static String featureName = "";

	private static final int timeout = 5; // 5s
	private LocationCallBack locationCallBack;

	public LocationThread(Activity activity, int interval, LocationCallBack locationCallBack) {
		this.interval = interval;
		this.mActivity = activity;
		this.locationCallBack = locationCallBack;

		if (mActivity != null) {
			mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
		}
	}

	/**
	 * A refusal halts the worker, which ends the wait loop in run without requesting updates. A
	 * grant ends the wait and starts the requests.
	 */
	public void setHasPermission(boolean hasPermission) {
		this.hasPermission = hasPermission;
		if (!hasPermission) {
			isHalted = true;
			locationCallBack.notifyError("User refused to locate privileges.");
			locationCallBack.notifyToast("User refused to locate privileges.");
		}
	}

	public void halt() {
		isHalted = true;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	@Override
	public void run() {
		// A disabled GPS provider is only reported, and the network provider is still requested
		// below.
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			if (locationCallBack != null) {
				locationCallBack.notifyError("GPS Unopened.");
				locationCallBack.notifyToast("GPS Unopened.");
			}
		}

		if (hasPermission()) {
			hasPermission = true;
		} else {
			// From Android 6.0 the runtime dialog is shown. Before that, only an error is
			// reported, and the wait below lasts until setHasPermission is called or the worker
			// halts.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions();
			} else {
				locationCallBack.notifyError("6.0 less mobile phones and no location privileges.");
				locationCallBack.notifyToast("6.0 less mobile phones and no location privileges.");
			}
		}


		LogUtil.i("isHalted: " + isHalted);
		LogUtil.i("hasPermission: " + hasPermission);
		while (!isHalted && !hasPermission) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				halt();
				break;
			}
		}
		// Posted to the main looper because requestLocationUpdates without a looper argument needs
		// a looper on the calling thread, which this thread lacks.
		if (hasPermission) {
			gpsHandler.sendEmptyMessage(REQUEST_LOCATION);
		}

		gpsCount = 0;
		netCount = 0;
		// Example: with no fix at all, both counters pass 5 on the sixth second, and
		// REQUEST_LOCATION is then sent every second until a fix resets one counter. The helper
		// threads are not started twice, because the handler checks them for null.
		while (!isHalted) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				halt();
				break;
			}

			gpsCount++;
			netCount++;
			if (gpsCount > timeout && netCount > timeout) {
				if (gpsHandler != null) {
					LogUtil.e("get location timeout retry !!!");
					gpsHandler.sendEmptyMessage(REQUEST_LOCATION);
				}
			}
		}
	}

	/**
	 * The two results are combined with bitwise AND. GRANTED is 0 and DENIED is -1, so 0 & -1
	 * gives 0, and the result is true when at least one permission is granted.
	 */
	private boolean hasPermission() {
		boolean ok = false;
		if (mActivity != null) {
			PackageManager pm = mActivity.getPackageManager();
			String packageName = mActivity.getPackageName();
			int permissions = pm.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, packageName);
			permissions &= pm.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, packageName);
			ok = (permissions == PackageManager.PERMISSION_GRANTED);
		}
		return ok;
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermissions() {
		if (mActivity != null) {
			String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
			boolean ok = false;
			for (String permission : permissions) {
				ok |= (PermissionChecker.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED);
			}
			if (!ok) {
				mActivity.requestPermissions(permissions, Constant.REQUEST_PERMISSION_GPS);
			}
		}
	}

	/**
	 * Pending messages are removed so that a delayed REQUEST_LOCATION_GPS or REQUEST_LOCATION_NET
	 * cannot register a listener again after release. Interrupting the helpers wakes them from
	 * sleep so they exit at once.
	 */
	public void release() {
		isHalted = true;
		gpsCount = 0;
		netCount = 0;
		gpsEnable = true;
		gpsGot = false;
		if (mLocationManager != null) {
			gpsHandler.removeCallbacksAndMessages(null);
			mLocationManager.removeUpdates(locationListenergps);
			mLocationManager.removeUpdates(locationListenernet);
		}

		if (addressThread != null) {
			addressThread.interrupt();
			addressThread = null;
		}

		if (sendThread != null) {
			sendThread.interrupt();
			sendThread = null;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler gpsHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REQUEST_LOCATION:
					getGps(LocationManager.GPS_PROVIDER, locationListenergps);
					getGps(LocationManager.NETWORK_PROVIDER, locationListenernet);
					if (addressThread == null) {
						addressThread = new AddressThread();
						addressThread.start();
					}

					if (sendThread == null) {
						sendThread = new SendThread();
						sendThread.start();
					}
					break;

				case REQUEST_LOCATION_GPS:
					getGps(LocationManager.GPS_PROVIDER, locationListenergps);
					break;

				case REQUEST_LOCATION_NET:
					getGps(LocationManager.NETWORK_PROVIDER, locationListenernet);
					break;
			}
		}
	};

	/**
	 * Asks for updates at most every 1000 ms with no minimum distance. Each listener removes
	 * itself after its first fix, so these values matter less than interval.
	 */
	@SuppressLint("MissingPermission")
	private void getGps(String provider, LocationListener locationListener) {
		//检查权限
		if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || locationListener != null) {
			//用Provider的形式来注册的服务
			mLocationManager.requestLocationUpdates(provider, 1000, 0f, locationListener);
		}
	}

	/**
	 * GPS定位监听场景
	 * 当位置发生改变调用
	 */
	LocationListener locationListenergps = new LocationListener() {
		@SuppressLint("MissingPermission")
		@Override
		public void onLocationChanged(Location location) {
			// Each registration yields one fix. The listener unregisters itself, and the next
			// registration comes from REQUEST_LOCATION_GPS after interval ms, so interval sets the
			// GPS polling rate.
			if (location != null) {
				// 位置改变时删除掉之前的监听
				if (mLocationManager != null) {
					mLocationManager.removeUpdates(this);
				}
				// gpsGot stays true until release, so from here on network fixes are used only
				// while GPS is disabled or silent.
				gpsGot = true;
				gpsCount = 0;
				if (locationCallBack != null) {
					mlocation = location;
					StringBuffer sb = new StringBuffer("gps:");
					longitude = location.getLongitude();
					latitude = location.getLatitude();
					speed = location.getSpeed();
					accuracy = location.getAccuracy();
					bearing = location.getBearing();
					time = location.getTime();
					sb.append("\n经度: " + longitude);
					sb.append("\n纬度: " + latitude);
					sb.append("\n速度: " + speed);
					sb.append("\n精度: " + accuracy);
					sb.append("\n角度: " + bearing);
					sb.append("\n时间: " + time);
					sb.append("\n时间: " + time2Date(time, null));
					LogUtil.i(sb.toString());
				}
				if (!isHalted && gpsHandler != null) {
					gpsHandler.sendEmptyMessageDelayed(REQUEST_LOCATION_GPS, interval);
				}
			}
		}

		//当GPS状态改变时调用
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			LogUtil.e("onStatusChanged: " + provider + " status: " + status);
		}

		//GPS开启时激活
		@Override
		public void onProviderEnabled(String provider) {
			LogUtil.e("onProviderEnabled: " + provider);
			gpsEnable = true;
		}

		//GPS禁用时触发
		@Override
		public void onProviderDisabled(String provider) {
			LogUtil.e("onProviderDisabled: " + provider);
			gpsEnable = false;
		}
	};

	/**
	 * 网络定位监听场景
	 * 当位置发生改变调用
	 */
	LocationListener locationListenernet = new LocationListener() {
		@SuppressLint("MissingPermission")
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// The count resets and the listener reschedules itself even when the fix is
				// discarded below.
				netCount = 0;

				// 位置改变时删除掉之前的监听
				if (mLocationManager != null) {
					mLocationManager.removeUpdates(this);
				}

				// GPS 定位可用且未超时时不使用网络定位结果
				if (locationCallBack != null && (mLocationManager == null || !gpsEnable || !gpsGot || gpsCount >= timeout)) {
					mlocation = location;

					StringBuffer sb = new StringBuffer("\nnet:");
					longitude = location.getLongitude();
					latitude = location.getLatitude();
					speed = location.getSpeed();
					accuracy = location.getAccuracy();
					bearing = location.getBearing();
					time = location.getTime();
					sb.append("\n经度: " + longitude);
					sb.append("\n纬度: " + latitude);
					sb.append("\n速度: " + speed);
					sb.append("\n精度: " + accuracy);
					sb.append("\n角度: " + bearing);
					sb.append("\n时间: " + time);
					sb.append("\n时间: " + time2Date(time, null));
					LogUtil.i(sb.toString());
				}
				if (!isHalted && gpsHandler != null) {
					gpsHandler.sendEmptyMessageDelayed(REQUEST_LOCATION_NET, interval);
				}
			}
		}

		//当定位提供者状态改变时调用
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			LogUtil.e("onStatusChanged: " + provider + " status: " + status);
		}

		//定位提供者开启时激活
		@Override
		public void onProviderEnabled(String provider) {
			LogUtil.e("onProviderEnabled: " + provider);
		}

		//定位提供者禁用时触发
		@Override
		public void onProviderDisabled(String provider) {
			LogUtil.e("onProviderDisabled: " + provider);
		}
	};


	/**
	 * 转换时间戳
	 *
	 * @param format 默认是 yyyy-MM-dd HH:mm:ss
	 */
	private String time2Date(long time, @Nullable String format) {
		if (format == null || format.isEmpty()) {
			format = "yyyy-MM-dd HH:mm:ss";
		}
		// Formats with the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(time));
	}

	/**
	 * Returns at most one address, or null when the location is null or the Geocoder lookup
	 * throws. It is called only from AddressThread, off the main thread, since the lookup can
	 * block.
	 */
	@Nullable
	private List<Address> getAddress(Location location) {
		List<Address> result = null;
		if (location != null) {
			try {
				Geocoder gc = new Geocoder(mActivity, Locale.getDefault());
				result = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}


	class AddressThread extends Thread {
		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			// Geocodes the latest fix every 500 ms even when it has not changed. It keeps the old
			// names when the lookup returns nothing.
			while (!isHalted) {
				if (mlocation != null) {
					List<Address> addressList = getAddress(mlocation);
					if (addressList != null && addressList.size() > 0) {
						Address address = addressList.get(0);
						LogUtil.i("address: " + address.toString());
						if (address != null) {
							// 全称,比如XX大学,XXX小区
							featureName = address.getFeatureName();
							// Falls back to the first address line when no feature name is given.
							// The names can still end up null, and a null name is then left out of
							// the JSON.
							if (featureName == null && address.getMaxAddressLineIndex() >= 0) {
								featureName = address.getAddressLine(0);
							}
							// 省、市
							adminArea = address.getAdminArea();
							// 城市
							locality = address.getLocality();

							LogUtil.i("featureName: " + featureName);
							LogUtil.i("adminArea: " + adminArea);
							LogUtil.i("locality: " + locality);
						}
					}
				}

				try {
					sleep(500);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	class SendThread extends Thread {
		@Override
		public void run() {
			// Reports the latest stored fix every interval ms whether or not a new fix has
			// arrived. isGps is always true here, even for network fixes, and nothing is sent
			// before the first fix.
			while (!isHalted) {
				if (mlocation != null && locationCallBack != null) {
					locationCallBack.notifyLocation(true, longitude, latitude, speed, accuracy, bearing, time, adminArea, locality, featureName);
				}
				try {
					sleep(interval);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

}
