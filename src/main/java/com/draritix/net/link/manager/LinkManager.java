/*
 * Runs as an Android service that drives the native LinkCore link layer. On creation it starts the
 * core's lifecycle, registers itself for connect-request, connected and disconnected callbacks,
 * and starts the app-list and share services. A connect request is answered with a fixed 108
 * reply. A connected event records the device in the shared Constant.connectStateSet, notifies the
 * AppManager on the first device, and creates proxies for each sub-app in Constant.subAppSet. A
 * disconnect either removes the matching entry or, when there is no connection ID, reports a full
 * disconnect. Clients reach the instance through MyBinder or getInstance and supply data I/O and
 * listener callbacks; a WakeUpThread can keep silent audio looping.
 */
package com.draritix.net.link.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.draritix.net.link.aidl.AIDLCallBack;
import com.draritix.net.link.aidl.AIDLHandle;
import com.draritix.net.link.api.EYLinkApi;
import com.draritix.net.link.constant.Constant;
import com.draritix.net.link.interfaces.ConnectListener;
import com.draritix.net.link.list.APPListService;
import com.draritix.net.link.manager.json.ConnectStateRequestBean;
import com.draritix.net.link.manager.json.ManagerJsonUtil;
import com.draritix.net.link.manager.json.SubAppPortRequestBean;
import com.draritix.net.link.share.ShareService;
import com.draritix.net.link.util.CommonByteUtil;
import com.draritix.net.link.util.LogUtil;
import com.galrevan.linkcore.InterfaceLinkCoreAoaRecvData;
import com.galrevan.linkcore.InterfaceLinkCoreAoaSendData;
import com.galrevan.linkcore.InterfaceLinkCoreProcessStateConnectRequest;
import com.galrevan.linkcore.InterfaceLinkCoreProcessStateConnected;
import com.galrevan.linkcore.InterfaceLinkCoreProcessStateDisconnect;
import com.galrevan.linkcore.LinkCore;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/*
*链路管理服务，主要控制linkcore管理链路的连接与断开状态
*以及定制接口给各个app使用
 */
public class LinkManager extends Service implements InterfaceLinkCoreProcessStateConnected, InterfaceLinkCoreProcessStateDisconnect, InterfaceLinkCoreProcessStateConnectRequest {
    /**
     * Static, so one LinkCore is shared across service instances; release stops its lifecycle but
     * leaves the field assigned.
     */
    private static LinkCore linkCore = null;
    private AppManager appManager;
    /**
     * Marks that the listener has been handed to an AppManager; startAppManager checks it before
     * handing the listener over.
     */
    private boolean isSet = false;
    private Intent applistIntent;
    private Intent shareIntent;
    private InterfaceLinkCoreAoaRecvData ifrecv;
    private InterfaceLinkCoreAoaSendData ifsend;
    private ConnectListener connectListener;
    /**
     * Points to the running service between create and release; getInstance constructs a plain
     * object when it is null.
     */
    private static LinkManager linkManager;
    private String headUnitUuid;
    private WakeUpThread wakeUpThread;


    /**
     * Channel ID of the notification used to put the service in the foreground.
     */
    public static final String CHANNEL_ID_STRING = "nyd002";

    /**
     * Returned from onBind so bound clients can call this running service's methods directly.
     */
    public class MyBinder extends Binder {

        public LinkManager getService() {
            return LinkManager.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("onCreate !!!!!!!!!!!!!!!!!");
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android O a started service must soon call startForeground with a notification on a
        // registered channel; earlier versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_NAME = "智能互联";
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID_STRING, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            startForeground(2, notification);
        }
        create();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.e("on Bind");
        // Each bind gets a new binder, but every binder returns this same service.
        return new MyBinder();
    }

    @Override
    public void onDestroy() {
        LogUtil.e("on Destroy");
        // Resources are released before the framework's own teardown in super.onDestroy.
        release();
        super.onDestroy();
    }

    private void initLinkCore() {
        LogUtil.i("11111111111111111");
        // Obtains the LinkCore singleton only once; the callbacks are registered before the
        // lifecycle is started.
        if (linkCore == null) {
            LogUtil.i("22222222222222222");
            linkCore = LinkCore.getInstance();
        }
        if (linkCore != null) {
            LogUtil.i("33333333333333333333");
            /*
             * 注册相关链路过程状态变化的回调函数。
             */
            linkCore.JNI_LinkCore_RegisterProcessStateCallback(this, this, this);
            linkCore.JNI_LinkCore_LifecycleStart("", 0, 0, 0, "", "");
        }
    }

    private void startService() {
        LogUtil.i("startService !!!!!!!!!!!!!!!!!");
        // AppManager is created first, then the two child services are started with intents kept
        // so stopService can stop them.
        startAppManager();
        startAppListService();
        startShareService();
    }

    private void stopService() {
        stopAppManager();
        stopAppListService();
        stopShareService();
    }

    private void startAppListService() {
        applistIntent = new Intent(this, APPListService.class);
        startService(applistIntent);
    }

    private void stopAppListService() {
        if (applistIntent != null) {
            stopService(applistIntent);
        }
    }

    /**
     * 链路初始化
     */
    private void create() {
        // Set first so that getInstance returns this service during the rest of start-up.
        linkManager = this;
        initLinkCore();
        startService();
        // EYLinkApi is told last, after the core and the child services are running.
        EYLinkApi.LinkManageronCreate(this);
    }

    /**
     * 资源释放
     */
    private void release() {
        LogUtil.e("release...");
        // Stops the core lifecycle, empties both shared sets, stops the child services and the
        // wake-up loop, then clears the static instance.
        if (linkCore != null) {
            LogUtil.e("release JNI_LinkCore_LifecycleStop...");
            linkCore.JNI_LinkCore_LifecycleStop();
        }
        if (Constant.connectStateSet != null) {
            Constant.connectStateSet.clear();
        }
        if (Constant.subAppSet != null) {
            Constant.subAppSet.clear();
        }
        stopService();
        interruptWakeUp();
        linkManager = null;
    }

    /**
     * Description: 注册一套IO所使用的回调函数地址
     * 定制通信数据接口
     *
     * @param interfaceLinkCoreRecvData 接收数据的方法
     * @param interfaceLinkCoreSendData 发送数据的方法
     */

    public void setCallBack(InterfaceLinkCoreAoaRecvData interfaceLinkCoreRecvData,
                            InterfaceLinkCoreAoaSendData interfaceLinkCoreSendData) {
        // The callbacks are always stored, but they reach the core only if linkCore already
        // exists.
        ifrecv = interfaceLinkCoreRecvData;
        ifsend = interfaceLinkCoreSendData;
        LogUtil.i("4444444444444444444444");
        if (linkCore != null) {
            LogUtil.i("555555555555555555555555555");
            linkCore.JNI_LinkCore_RegisterAoaDataCallback(ifrecv, ifsend);
        }
    }

    /**
     * 设置回调接口
     *
     * @param connectListener 回调接口
     * @param isKeep          是否保持连接，开启静默音乐播放
     */
    public void setCallBack(ConnectListener connectListener, boolean isKeep) {
        // The listener is kept even before an AppManager exists; startAppManager hands it over
        // later if isSet is still false.
        this.connectListener = connectListener;
        if (null != appManager) {
            isSet = true;
            appManager.setConnectListener(connectListener);
        }
        // isKeep true starts a fresh WakeUpThread; false leaves any running one untouched.
        if (isKeep) {
            keepWakeUp();
        }
    }

    /**
     * Description: 创建与手机之间的物理链接
     */

    public void connection() {
        LogUtil.i("6666666666666666666666666666666");
        // Does nothing until initLinkCore has obtained the core.
        if (linkCore != null) {
            LogUtil.i("7777777777777777777777777777777");
            linkCore.JNI_LinkCore_CreatePhoneaoaConnection();
        }
    }

    /**
     * Returns the running service once create has run; otherwise it builds an object that has not
     * gone through onCreate, so no core callbacks or child services are set up for it.
     */
    public static LinkManager getInstance() {
        if (linkManager == null) {
            linkManager = new LinkManager();
        }
        return linkManager;
    }


    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }


    private void startShareService() {
        shareIntent = new Intent(this, ShareService.class);
        startService(shareIntent);
    }

    private void stopShareService() {
        if (shareIntent != null) {
            stopService(shareIntent);
        }
    }

    private void startAppManager() {
        // Replaces any earlier AppManager; the stored listener is passed on only when one exists
        // and isSet is false.
        appManager = new AppManager(this);
        if (null != connectListener && !isSet) {
            isSet = true;
            appManager.setConnectListener(connectListener);
        }
    }

    private void stopAppManager() {
        appManager = null;
    }


    /**
     * 本地客户端和车机的链接处理回调函数
     * 首次连接时通知连接成功，记录连接状态并为其创建代理
     *
     * @param bytes     回调数据
     * @param requester 发送方
     */
    @Override
    public void processStateConnected(final byte[] bytes, final int requester) {
        LogUtil.i("process State Connected");
        // The work runs on a new named thread so the native callback returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("bytes: " + Arrays.toString(bytes));
                String json = CommonByteUtil.bytes2String(bytes);
                LogUtil.i("json: " + json);
                // Reads the head-unit UUID from the message before the connection state changes.
                getProductID(json);
                /*第一次连接*/
                if (null != Constant.connectStateSet && Constant.connectStateSet.isEmpty() && null != appManager) {
                    LogUtil.i("is first connect");
                    appManager.connect();
                }
                ConnectStateRequestBean bean = turn2ConnectState(json);
                if (null != bean) {
                    // The set is locked on itself, the same lock used in processStateDisconnect
                    // and registerProxyLater.
                    synchronized (Constant.connectStateSet) {
                        if (null != Constant.connectStateSet) {
                            Constant.connectStateSet.add(bean);
                        }
                    }
                    // Proxies for all registered sub-apps are created only on the device just
                    // added.
                    createProxy(bean.getDeviceId());
                }
                // Set to true even when the message did not parse into a bean.
                Constant.isConnect = true;
            }
        }, "processStateConnected").start();
    }


    public String getHeadUnitUuid() {
        return headUnitUuid;
    }

    /**
     * 获取appInfo信息处理
     */
    private void getProductID(String json) {
        // appInfos holds a JSON string nested inside the message. ProductID is only logged, while
        // HeadUnitUuid becomes "" if absent. An empty appInfos or a parse error leaves
        // headUnitUuid unchanged.
        try {
            String appInfos = new JSONObject(json).optString("appInfos");
            if (!TextUtils.isEmpty(appInfos)) {
                JSONObject appInfo = new JSONObject(appInfos);
                String terminalID = appInfo.optString("ProductID");
                LogUtil.i("terminalID: " + terminalID);
                headUnitUuid = appInfo.optString("HeadUnitUuid");
                LogUtil.i("headUnitUuid: " + headUnitUuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void processStateDisconnect(final byte[] bytes, final int requester) {
        LogUtil.i("process State Disconnect");
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("bytes: " + Arrays.toString(bytes));
                String json = CommonByteUtil.bytes2String(bytes);
                LogUtil.i("json: " + json);
                ConnectStateRequestBean bean = turn2ConnectState(json);
                // 0 stands for an unparsed message as well as a bean whose connection ID is 0.
                long connectionId = 0;
                if (null != bean) {
                    connectionId = bean.getConnectionId();
                }
                // For example, connection ID 0 or a parse failure clears Constant.isConnect and
                // calls onDisConnect, while ID 5 only removes the entry with ID 5 and sends no
                // callback.
                if (connectionId == 0) {
                    LogUtil.i("device and transport isEmpty !!! ");
                    Constant.isConnect = false;
                    if (null != appManager) {
                        appManager.disconnect();
                    }
                } else {
                    synchronized (Constant.connectStateSet) {
                        if (null != Constant.connectStateSet) {
                            LogUtil.i("connectStateSet size: " + Constant.connectStateSet.size());
                            LogUtil.i("connectStateSet " + Constant.connectStateSet);
                            for (ConnectStateRequestBean iteratorBean : Constant.connectStateSet) {
                                if (iteratorBean.getConnectionId() == connectionId) {
                                    LogUtil.i("device and transport remove " + connectionId);
                                    // The loop breaks right after this removal, so the iterator is
                                    // never advanced over the changed set and no
                                    // ConcurrentModificationException is thrown.
                                    boolean remove = Constant.connectStateSet.remove(iteratorBean);
                                    LogUtil.i("device and transport remove " + remove);
                                    LogUtil.i("connectStateSet size: " + Constant.connectStateSet.size());
                                    boolean isEmpty = Constant.connectStateSet.isEmpty();
                                    LogUtil.i("device and transport isEmpty " + isEmpty);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }, "processStateDisconnect").start();

    }


    @Override
    public void processStateConnectRequest(byte[] data, int requester) {
        LogUtil.i("processStateConnectRequest requester " + requester);
        // Parsing runs on the callback thread, and the reply is sent from a new thread by
        // authentication.
        String jsonStr = CommonByteUtil.bytes2String(data);
        LogUtil.i("processStateConnectRequest jsonStr " + jsonStr);
        handle107Message(jsonStr);

    }


    private ConnectStateRequestBean handle107Message(String jsonString) {
        // Null input is ignored; every parsed request gets an authentication reply.
        if (null == jsonString) {
            return null;
        }
        ConnectStateRequestBean bean = ManagerJsonUtil.jsonString2ConnectStateRequestBean(jsonString);
        LogUtil.i("handle107Message " + bean.toString());
        authentication(bean);
        return bean;
    }


    private ConnectStateRequestBean turn2ConnectState(String json) {
        ConnectStateRequestBean bean = null;
        // Any exception while parsing or logging is caught and gives null, which callers treat as
        // no device.
        try {
            bean = ManagerJsonUtil.jsonString2ConnectStateRequestBean(json);
            LogUtil.i("bean: " + bean.toString());
        } catch (Exception e) {
            LogUtil.i("Exception: " + e.toString());
        }
        return bean;
    }

    /**
     * 处理连接请求的身份验证，回复108消息
     *
     * @param bean 请求
     */
    private void authentication(final ConnectStateRequestBean bean) {
        // Every request gets the same reply, result 1 and a fixed info string, tied to it only by
        // the request's connection ID.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //车机返回一个固定的值json格式
                byte[] data = make108Message(bean.getConnectionId(), 1, "hello car");

                replyAuthenticate(data);
            }
        }).start();

    }

    private byte[] make108Message(long connectionId, int result, String info) {
        String strJson;
        JSONObject response = new JSONObject();
        try {
            // Key names for the business and connection IDs come from ConnectStateRequestBean; for
            // example, connection ID 7 yields an object holding 108, 7, 1 and the info text, which
            // is then turned into bytes.
            response.put(ConnectStateRequestBean.BUSINESS_ID, 108);
            response.put(ConnectStateRequestBean.CONNECTION_ID, connectionId);
            response.put("result", result);
            response.put("info", info);

        } catch (JSONException e) {
            LogUtil.i("JSONException: " + e.toString());
        } catch (Exception e) {
            LogUtil.i("Exception: " + e.toString());
        }
        strJson = response.toString();
        LogUtil.i("strJson: " + strJson);
        return CommonByteUtil.string2Bytes(strJson);
    }

    private void replyAuthenticate(byte[] data) {
        // Destination and requester are both 0, and the reply goes through the core's control-data
        // channel.
        int destination = 0;
        int requester = 0;
        if (null != linkCore) {
            linkCore.JNI_LinkCore_TransportControlData(destination, data, requester);
        }
    }


    /**
     * 为已登记的子应用在指定设备上创建linkcore代理
     */
    private void createProxy(final int destinationDevice) {
        // A single device is wrapped in an array because registerProxy takes a device list.
        int[] destinationDevices = {destinationDevice};
        LogUtil.i("destinationDevices: " + Arrays.toString(destinationDevices));
        // Holding the sub-app set's lock keeps the set from changing while proxies are requested;
        // proxy type and requester are always 0 from here.
        synchronized (Constant.subAppSet) {
            for (SubAppPortRequestBean bean : Constant.subAppSet) {
                LogUtil.i(bean.toString());
                registerProxy(bean.getServiceName(), bean.getPort(), 0, bean.getSocketType(),
                        destinationDevices, 0);
            }
        }
    }


    public void registerProxyLater(SubAppPortRequestBean bean) {
        LogUtil.i(bean.toString());
        int[] destinationDevices;
        int i = 0;
        // Sizing and filling happen under one lock, so the array length matches the device count:
        // two connected devices give a two-element array, and none gives an empty array passed to
        // the core.
        synchronized (Constant.connectStateSet) {
            destinationDevices = new int[Constant.connectStateSet.size()];
            for (ConnectStateRequestBean csBean : Constant.connectStateSet) {
                destinationDevices[i++] = csBean.getDeviceId();
            }
        }
        LogUtil.i("destinationDevices: " + Arrays.toString(destinationDevices));
        registerProxy(bean.getServiceName(), bean.getPort(), 0, bean.getSocketType(),
                destinationDevices, 0);
    }

    /**
     * Serializes native proxy creation, which is reached from connection threads and from
     * registerProxyLater callers.
     */
    private Object registerProxyLock = new Object();

    private void registerProxy(String serviceName, int port, int proxyType, int socketType,
                               int[] destinationDevices, int requester) {
        synchronized (registerProxyLock) {
            if (null != linkCore) {
                linkCore.JNI_LinkCore_HandleCreateProxyReq(serviceName, port, proxyType, socketType,
                        destinationDevices, requester);
            }
        }
    }


    private AIDLCallBack aidlCallBack = new AIDLCallBack() {
        @Override
        public void onAIDLReply(String subAppId, String json) {

        }
    };


    /**
     * 与EYLink AIDL交互
     */
    public void onAidlCreate() {
        LogUtil.i("onAidlCreate");
        // Does nothing when no AIDLHandle exists yet.
        if (null != AIDLHandle.getAIDLHandle()) {
            AIDLHandle.getAIDLHandle().setCallBack(aidlCallBack);
        }
    }



    private void keepWakeUp(){
        LogUtil.i("keep WakeUp");
        // The old thread is told to quit, so its loop stops after the current playback and only
        // the new thread keeps looping.
        if (null != wakeUpThread) {
            wakeUpThread.quit();
        }
        // 线程只能启动一次，每次都新建
        wakeUpThread = new WakeUpThread(this);
        wakeUpThread.start();
    }

    public void interruptWakeUp(){
        LogUtil.i("interrupt WakeUp");
        // Also called from release; nothing happens when no thread was ever started.
        if (null != wakeUpThread) {
            wakeUpThread.quit();
        }
    }

}
