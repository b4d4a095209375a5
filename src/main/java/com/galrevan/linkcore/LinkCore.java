/*
 * Gives access to native functions through one lazily created shared instance. The library loads
 * when the class is initialized, before any native method can run. Callers pass listener objects
 * through the register methods and start or stop the lifecycle; all the work happens in native
 * code.
 */
package com.galrevan.linkcore;

public class LinkCore
{
	static
	{
		// If the library cannot be found, class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("LinkCore");
	}
	private static LinkCore s_oObj = null;
	/**
	 * Synchronized, so concurrent first calls still share a single instance.
	 */
	public static synchronized LinkCore getInstance()
	{
		if (s_oObj == null)
			s_oObj = new LinkCore();
		return s_oObj;
	}
	
	private LinkCore()
	{
	}

	/***********************************************************************
		Interface function
		
	 ***********************************************************************/
	public native int JNI_LinkCore_CreatePhoneaoaConnection();
	
	public native void JNI_LinkCore_TransportControlData(int iChannelIndex, byte bytCommand[], int iLen);
	
	
	public native boolean JNI_LinkCore_LifecycleStart(String strWifiName, int iVendorId, int iProductId, int iProtocol, String strUserId, String strDeviceId);
	public native void JNI_LinkCore_LifecycleStop();

	
	public native void JNI_LinkCore_RegisterProcessStateCallback(InterfaceLinkCoreProcessStateConnected connected, 
																InterfaceLinkCoreProcessStateDisconnect disconnect,
																InterfaceLinkCoreProcessStateConnectRequest connectrequest);
	
	public native void JNI_LinkCore_RegisterAoaDataCallback(InterfaceLinkCoreAoaRecvData recv, InterfaceLinkCoreAoaSendData send);
	
	
	public native void JNI_LinkCore_HandleCreateProxyReq(String strIp, int iChannelIndex, int iStreamId, int iPort, int iObjectIndexs[], int dwObjCnt );
}
