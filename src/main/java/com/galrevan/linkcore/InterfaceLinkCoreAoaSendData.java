/*
 * Single-method callback given a session id, a byte buffer and a length.
 */
package com.galrevan.linkcore;

public interface InterfaceLinkCoreAoaSendData
{
	public int SendData(int iSessionId, byte[] bytDataBuf, int iLen);
}
