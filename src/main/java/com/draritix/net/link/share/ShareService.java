package com.draritix.net.link.share;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The internet-sharing sub-app's service, started and stopped by LinkManager.
 */
public class ShareService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
