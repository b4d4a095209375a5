/*
 * Holds app-wide constants: Android request codes, the loopback address, an action string and the
 * key strings for each feature channel. APPListService, for example, names its socket with
 * APPLIST. It also holds mutable static state that any class can reach: two sets of request beans
 * and a plain connection flag.
 */
package com.draritix.net.link.constant;

import com.draritix.net.link.manager.json.ConnectStateRequestBean;
import com.draritix.net.link.manager.json.SubAppPortRequestBean;

import java.util.HashSet;

public class Constant {

    public static final int REQUEST_PERMISSIONS_MIRROR = 18062;

    public static final int REQUEST_ENABLE_BLUETOOTH = 18083;

    //---媒体推屏请求码
    public static final int REQUEST_MEDIA_PROJECTION = 18061;


    public static final String LOCALHOST = "127.0.0.1";

    public static final String AIDLACTION = "com.draritix.net.link.aidl";

    public static final String LOCATIONKEY = "location";

    public static final String SHAREKEY = "sharinginternet";

    public static final String MIRRORKEY = "mirror";

    public static final String VOICEKEY = "voicerecognize";

    public static final String WEATHER = "weather";

    public static final String APPLIST = "applist";

    public static final String VOICEASSISTANT = "voiceAssistant";

    public static final String COMMANDCONTROL = "control";

    public static final String COMMANDSTARTUP = "startup";

    public static final String COMMANDSHUTDOWN = "shutdown";

    public static final String MIRRORCONTROLKEY = "mirrorcontrol";

    public static final String COMMANDPLAY = "play";

    public static final int REQUEST_PERMISSION_GPS = 18815;

    /**
     * The volatile keyword only makes a replaced set reference visible to other threads. The
     * HashSet itself has no locking, so threads that add to it or iterate it at the same time must
     * coordinate with each other.
     */
    public static volatile HashSet<SubAppPortRequestBean> subAppSet = new HashSet<>();

    public static boolean isConnect = false;

    public static volatile HashSet<ConnectStateRequestBean> connectStateSet = new HashSet<>();

}
