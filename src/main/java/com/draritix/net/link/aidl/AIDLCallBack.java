/*
 * Receives each reply of the AIDL side, with the id of the sub-app it belongs to.
 */
package com.draritix.net.link.aidl;

public interface AIDLCallBack {

    void onAIDLReply(String subAppId, String json);
}
