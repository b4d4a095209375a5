/*
 * Receives broadcasts for the manager and only logs each intent. It keeps no state and triggers no
 * further action.
 */
package com.draritix.net.link.manager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draritix.net.link.util.LogUtil;

public class ManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtil.i("ManagerReceiver onReceive intent: " + intent.toString());
    }

}
