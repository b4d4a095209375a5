/*
 * Passes connectivity-change broadcasts on to every listener in the static events map, with the
 * state from NetUtil.getNetWorkState. Broadcasts with any other action are ignored.
 */
package com.galrevan.vlink.navi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Connectivity receiver: tells every registered NetEvevt the new network state
 * (NetUtil.getNetWorkState, -1 for none).
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    /**
     * Keyed by a name the caller chooses, so registering under an existing key replaces that
     * listener. It is one plain HashMap shared by all receiver instances.
     */
    public static Map<String, NetEvevt> events = new HashMap<>();

    public interface NetEvevt {
        void onNetChange(int netState);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            int state = NetUtil.getNetWorkState(context);
            for (NetEvevt event : events.values()) {
                event.onNetChange(state);
            }
        }
    }
}
