/*
 * Bound service that relays location data between a socket listener and a LocationThread. Text
 * from SubAppSocket reaches handleJson, whose start and stop commands create or release the
 * worker. The worker's callbacks turn fixes and errors into JSON, which a looper thread of its own
 * passes to the current socket in posting order. Toasts go through a main-thread handler.
 * setActivityInterval must have run before a start command has any effect.
 */
package com.draritix.net.link.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.draritix.net.link.constant.Constant;
import com.draritix.net.link.interfaces.SubAppListener;
import com.draritix.net.link.socket.SubAppSocket;
import com.draritix.net.link.util.LogUtil;

import org.json.JSONObject;

public class LocationService extends Service implements LocationCallBack, SubAppListener {
	private LocationThread locationThread;
	private Activity mActivity;
	private int interval = 1000;

	private SendThread sendThread;  //发送线程
	private SubAppSocket subAppSocket;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i("on Create");
		sendThread = new SendThread();
		sendThread.start();

		// This service is the listener, so socket text arrives in receive and connection changes
		// arrive in connected and disconnect.
		subAppSocket = new SubAppSocket(Constant.LOCATIONKEY, 23788, this);
		if(subAppSocket != null){
			subAppSocket.acceptSocket();
		}
	}

	@Override
	public void onDestroy() {
		LogUtil.i("on onDestroy");
		exit();
		super.onDestroy();
	}

	public void setActivityInterval(Activity activity, int interval){
		this.mActivity = activity;
		this.interval = interval;
	}

	public class MyBinder extends Binder {
		public LocationService getService(){
			return LocationService.this;
		}
	}

	public void setHasPermission(boolean hasPermission){
		if(locationThread != null){
			locationThread.setHasPermission(hasPermission);
		}
	}

	/**
	 * Stops the worker, quits the send looper so its thread can end, and closes the socket. A
	 * failure while closing is ignored so teardown still finishes.
	 */
	private synchronized void exit(){
		release();
		if(sendThread != null && sendThread.sendHandler != null){
			sendThread.sendHandler.getLooper().quit();
		}
		if(subAppSocket != null){
			try {
				subAppSocket.closeServerSocket();
			}catch (Exception e){

			}
		}
	}

	/**
	 * Example: {"requestID":"GPS","command":"start"} starts the worker, since the id match ignores
	 * case. A missing command reads as "" and matches no case, other ids are ignored, and
	 * malformed text only prints a stack trace.
	 */
	private void handleJson(String str){
		try{
			LogUtil.i("handleJson:" + str);
			JSONObject jsonObject = new JSONObject(str);
			String requestID = jsonObject.optString("requestID");
			LogUtil.i("requestID:" + requestID);
			if("gps".equalsIgnoreCase(requestID)){
				String command = jsonObject.optString("command");
				switch (command){
					case "start":
						start();
						break;
					case "stop":
						stop();
						break;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Called from worker threads, so the text is posted to uiHandler rather than shown here.
	 * Nothing is posted while no activity is set.
	 */
	@Override
	public void notifyToast(String message) {
		if(mActivity != null){
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = message;
			uiHandler.sendMessage(msg);
		}
	}

	@Override
	public void notifyLocation(boolean isGps, double longitude, double latitude, float speed, float accuracy, float bearing, long time, String adminArea, String locality, String featureName) {
		String json = LocationJsonUtil.createJson(longitude, latitude, speed, accuracy, bearing, time, adminArea, locality, featureName);
		sendMessage(json);
	}

	@Override
	public void notifyError(String message) {
		LogUtil.i("error: " + message);
		String json = LocationJsonUtil.createJsonError(message);
		sendMessage(json);
	}

	/**
	 * Any previous worker is released first, so its loops and listeners stop before the new one
	 * starts. Without an activity the command is dropped.
	 */
	private void start(){
		if(mActivity != null){
			if(locationThread != null){
				locationThread.release();
			}
			locationThread = new LocationThread(mActivity, interval, this);
			new Thread(locationThread).start();
		}
	}

	private void stop(){
		release();
	}

	class SendThread extends Thread{
		/**
		 * Null until run has prepared the looper, and sendMessage drops messages sent before then.
		 */
		public Handler sendHandler;
		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			Looper.prepare();
			sendHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what){
						case 0:
							String strJson = (String) msg.obj;
							send(strJson);
							break;
					}
				}
			};
			Looper.loop();
		}
	}

	@Override
	public void receive(String message) {
		LogUtil.i(message);
		handleJson(message);
	}

	private void sendMessage(String message){
		Message msg = Message.obtain();
		msg.obj = message;
		msg.what = 0;

		if(sendThread != null){
			if(sendThread.sendHandler != null){
				sendThread.sendHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void connected(SubAppSocket subAppSocket) {
		this.subAppSocket = subAppSocket;
	}

	/**
	 * Stops the worker and drops the socket, so send does nothing until connected supplies
	 * another.
	 */
	@Override
	public void disconnect(String reason) {
		LogUtil.i(reason);
		release();
		subAppSocket = null;
	}

	private void release(){
		if(locationThread != null){
			locationThread.halt();
			locationThread.release();
		}
	}

	private void send(String json){
		if(subAppSocket != null){
			subAppSocket.sendMessage(json);
		}
	}

	/**
	 * Created while the service is constructed on the main thread, so it runs on the main looper,
	 * where the Toast can be shown.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					if(mActivity != null) {
						Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};
}
