/*
 * Keeps one process-wide instance that starts and stops the LinkManager and USBTransportService
 * services and passes a ConnectListener on to the LinkManager. The listener, the keep flag and the
 * manager are static, so setCallBack and LinkManageronCreate may run in either order: whichever
 * runs while the other's value is already present forwards the listener. isSet limits forwarding
 * to once until release clears it.
 */
package com.draritix.net.link.api;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.draritix.net.link.aoa.USBTransportService;
import com.draritix.net.link.interfaces.ConnectListener;
import com.draritix.net.link.manager.LinkManager;
import com.draritix.net.link.util.LogUtil;

public class EYLinkApi {
	private static EYLinkApi eyLinkApi;
	private static ConnectListener connectListener;
	private static LinkManager linkManager;
	private Context context;
	private static boolean isKeep = false;
	private static boolean isSet = false;
	private Intent managerIntent;
	private Intent usbIntent;
	
	private EYLinkApi(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept; later calls return the same instance whatever context
	 * they pass.
	 */
	public static EYLinkApi getApi(Context context) {
		if (eyLinkApi == null) {
			eyLinkApi = new EYLinkApi(context);
		}
		return eyLinkApi;
	}
	
	/**
	 * If setCallBack already stored a listener, it is forwarded here; otherwise forwarding waits
	 * for setCallBack.
	 */
	public static void LinkManageronCreate(LinkManager manager) {
		linkManager = manager;
		if(connectListener != null) {
			if(!isSet) {
				isSet = true;
				linkManager.setCallBack(connectListener, isKeep);
			}
		}
	}

	/**
	 * A second call while isSet is true only replaces the stored static values; the manager keeps
	 * the first listener until release.
	 */
	public void setCallBack(ConnectListener connectListener, boolean isKeep) {
		EYLinkApi.connectListener = connectListener;
		EYLinkApi.isKeep = isKeep;
		if (linkManager != null) {
			if(!isSet) {
				isSet = true;
				linkManager.setCallBack(connectListener, isKeep);
			}
		}
	}
	
	/**
	 * Services are stopped before state is cleared; resetting isSet lets the next setCallBack and
	 * LinkManageronCreate pair forward a listener again.
	 */
	public void release() {
		LogUtil.e("release...");
		stopUSBService();
		stopManagerService();
		connectListener = null;
		isSet = false;
		linkManager = null;
		
	}
	
	public void startManagerService() {
		if (context != null) {
			managerIntent = new Intent(context, LinkManager.class);
			context.startService(managerIntent);
		}
	}

	/**
	 * Does nothing unless startManagerService ran earlier and created the intent.
	 */
	private void stopManagerService() {
		if (context != null) {
			if(managerIntent != null) {
				context.stopService(managerIntent);
			}
		}
	}

	public void startUSBService(Intent intent) {
		if(context != null) {
			if (intent != null) {
				// Only start the USB transport when an accessory was attached
				if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equalsIgnoreCase(intent.getAction())) {
					// Create UsbTransportService
					usbIntent = new Intent(context, USBTransportService.class);
					context.startService(usbIntent);
				}
			}
		}
	}
	
	private void stopUSBService() {
		if (context != null) {
			if(usbIntent != null) {
				context.stopService(usbIntent);
			}
		}
	}
	
	/**
	 * Returns an empty string while no manager has been registered through LinkManageronCreate.
	 */
	public String getHeadUnitUuid() {
		String uuid = "";
		if (linkManager != null) {
			uuid = linkManager.getHeadUnitUuid();
		}
		return uuid;
	}

	
}
