package com.draritix.net.link.aidl;

/**
 * Holds the callback that takes the replies of the EYLink AIDL side.
 */
public class AIDLHandle {
    private static AIDLHandle aidlHandle;
    private AIDLCallBack callBack;

    public static synchronized AIDLHandle getAIDLHandle() {
        if (aidlHandle == null) {
            aidlHandle = new AIDLHandle();
        }
        return aidlHandle;
    }

    public void setCallBack(AIDLCallBack callBack) {
        this.callBack = callBack;
    }
}
