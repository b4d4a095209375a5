/*
 * Callback given an address as a byte array and a port number.
 */
package com.galrevan.linkcore;

public interface InterfaceLinkCoreProcessStateConnectRequest
{
	public void processStateConnectRequest(final byte[] bytServerIp, int ulServerControlPort);
}
