/*
 * Callback given an address byte array and a port number.
 */
package com.galrevan.linkcore;

public interface InterfaceLinkCoreProcessStateConnected 
{
	public void processStateConnected(final byte[] bytClientIp, int stClientControlPort);

}
