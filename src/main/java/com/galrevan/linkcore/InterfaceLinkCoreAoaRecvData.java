/*
 * Single-method callback receiving a session id, a byte buffer and a length.
 */
package com.galrevan.linkcore;

public interface InterfaceLinkCoreAoaRecvData
{
	public int RecvData(int iSessionId, final byte[] bytDataBuf, int uiLen);
}
