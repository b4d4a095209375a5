/*
 * Callback given an address as bytes and a port number.
 */
package com.galrevan.linkcore;

public interface InterfaceLinkCoreProcessStateDisconnect 
{
	public void processStateDisconnect(final byte[] bytIp, int ulPort);

}
