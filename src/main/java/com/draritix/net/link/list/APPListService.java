/*
 * Android service that serves the list of launchable installed apps, and a few related replies, to
 * a peer on a SubAppSocket opened with port 23778. onCreate registers a package install/remove
 * receiver, starts SendThread and begins accepting. Incoming text arrives through receive, and
 * resolveMessage maps its messageID to a what code. The code is posted to sendThread.sendHandler,
 * which builds a JSON reply on the worker thread and writes it to subAppSocket. The connected and
 * disconnect callbacks swap subAppSocket, and appNames is refilled on each page-1 request.
 * sendHandler only exists once SendThread.run has prepared its looper, so requests that come
 * earlier are dropped by the null checks.
 */
package com.draritix.net.link.list;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.draritix.net.link.constant.Constant;
import com.draritix.net.link.interfaces.SubAppListener;
import com.draritix.net.link.socket.SubAppSocket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APPListService extends Service implements SubAppListener {

    /**
     * Worker thread whose Looper runs every list, launch-result and uuid reply one after another.
     */
    private SendThread sendThread;

    /**
     * Used for every outgoing message. It is null after disconnect, so every send is skipped until
     * connected supplies a socket again.
     */
    private SubAppSocket subAppSocket;

    /**
     * Snapshot of launchable package names that paging indexes into. Only a page-1 request
     * refreshes it, so asking for page 2 first pages over the initially empty list.
     */
    private List<String> appNames = new ArrayList<>();

    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        //---广播接收者
        registerAPPRecevier();
        //---开启数据的发送线程
        sendThread = new SendThread();
        // The thread is started here, but sendHandler is assigned inside run on the new thread, so
        // it may still be null when the first message arrives.
        sendThread.start();
        //-----启动端口，监听连接;
        subAppSocket = new SubAppSocket(Constant.APPLIST, 23778, this);
        if (subAppSocket != null) {
            subAppSocket.acceptSocket();
        }
    }


    /**
     * 注册广播接收者、接收app安装和卸载的变化
     */
    private void registerAPPRecevier() {
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and an IntentFilter with actions but no
        // data scheme does not match intents that have data.
        packageFilter.addDataScheme("package");
        registerReceiver(appRecevier, packageFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a fresh binder. Its getService gives the caller this instance for
        // direct calls such as getAppNames.
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public APPListService getService() {
            return APPListService.this;
        }
    }


    @Override
    public void onDestroy() {
        // The socket and worker are shut down before the framework teardown, and the receiver is
        // unregistered last.
        exit();
        super.onDestroy();
        if (appRecevier != null) {
            unregisterReceiver(appRecevier);
        }
    }

    /**
     * Closes the server socket and stops the worker. Interrupting alone does not end Looper.loop,
     * so the looper is quit as well to let run return and the thread finish.
     */
    private synchronized void exit() {
        try {
            if (subAppSocket != null) {
                subAppSocket.closeServerSocket();
            }
        } catch (Exception e) {
        }
        try {
            if (sendThread != null) {
                sendThread.interrupt();
                if (sendThread.sendHandler != null) {
                    sendThread.sendHandler.getLooper().quit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void receive(String message) {
        //----接受数据处理
        resolveMessage(message);
    }

    /**
     * Dispatch by messageID. A missing or non-numeric ID makes optInt return 0, so the message is
     * treated as a page request. ID 1 launches an app and queues what 1 on success or what 2 on
     * failure or an empty package name. ID 2 queues what 3, the uuid reply. Other IDs are ignored,
     * and malformed JSON is only logged.
     */
    private void resolveMessage(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int messageID = jsonObject.optInt("messageID");
            if (messageID == 0) {
                Message msg = Message.obtain();
                msg.what = 0;
                // The raw text is forwarded so the worker can read pageNum and pageSize itself.
                msg.obj = jsonStr;
                if (sendThread != null && sendThread.sendHandler != null) {
                    sendThread.sendHandler.sendMessage(msg);
                }
            } else if (messageID == 1) {
                //----车机点击手机APP工程池startActivity
                Log.e("DTQ", "车机点击启动手机应用");
                String packagename = jsonObject.optString("packagename");
                if (!TextUtils.isEmpty(packagename)) {
                    // The launch happens here, before anything is queued; only its boolean outcome
                    // reaches the worker.
                    boolean opened = APPUtil.openApp(this, packagename);
                    if (opened) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        if (sendThread != null && sendThread.sendHandler != null) {
                            sendThread.sendHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        if (sendThread != null && sendThread.sendHandler != null) {
                            sendThread.sendHandler.sendMessage(msg);
                        }
                    }
                } else {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    if (sendThread != null && sendThread.sendHandler != null) {
                        sendThread.sendHandler.sendMessage(msg);
                    }
                }
            } else if (messageID == 2) {
                Message msg = Message.obtain();
                msg.what = 3;
                if (sendThread != null && sendThread.sendHandler != null) {
                    sendThread.sendHandler.sendMessage(msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disconnect(String message) {
        // The name argument is not used; losing any connection clears the send target.
        this.subAppSocket = null;
    }

    @Override
    public void connected(SubAppSocket subAppSocket) {
        this.subAppSocket = subAppSocket;
    }

    /**
     * 监听应用列表变化的广播接收器
     */
    BroadcastReceiver appRecevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PackageManager mPm = context.getPackageManager();
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // For a package:<name> URI, getSchemeSpecificPart returns just the name.
                String packageName = intent.getData().getSchemeSpecificPart();
                String addMessage = null;
                try {
                    addMessage = APPUtil.ADDorDeleteList2Json(packageName, 3);
                    if (!TextUtils.isEmpty(addMessage) && subAppSocket != null) {
                        subAppSocket.sendMessage(addMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                String addMessage = null;
                try {
                    addMessage = APPUtil.ADDorDeleteList2Json(packageName, 3);
                    if (!TextUtils.isEmpty(addMessage) && subAppSocket != null) {
                        subAppSocket.sendMessage(addMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {

            }
        }
    };

    /**
     * Keeps only installed packages that also own a launcher activity, in the order
     * getInstalledPackages returns them. Each package appears once because the loop walks the
     * installed list, not the activity list.
     */
    public List<String> getAppNames() {
        List<String> datas = new ArrayList<>();
        PackageManager mPm = getPackageManager();
        List<PackageInfo> packgeInfos = mPm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveinfoList = mPm.queryIntentActivities(resolveIntent, 0);
        // A package with several launcher activities collapses to one entry, and membership checks
        // are constant time.
        Set<String> allowPackages = new HashSet<String>();
        for (ResolveInfo resolveInfo : resolveinfoList) {
            allowPackages.add(resolveInfo.activityInfo.packageName);
        }
        for (PackageInfo packgeInfo : packgeInfos) {
            if (allowPackages.contains(packgeInfo.packageName)) {
                datas.add(packgeInfo.packageName);
            }
        }
        return datas;
    }

    /**
     * Owns a Looper so replies are built off the caller's thread and sent in arrival order.
     */
    class SendThread extends Thread {

        public Handler sendHandler;

        @SuppressLint("HandlerLeak")
        @Override
        public void run() {
            // Must run before the Handler is created: the no-argument Handler constructor binds to
            // the current thread's Looper and fails without one.
            Looper.prepare();
            sendHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject((String) msg.obj);
                                // A missing field reads as 0, which the range check below rejects
                                // without any reply.
                                int pageNum = jsonObject.optInt("pageNum");
                                int pageSize = jsonObject.optInt("pageSize");
                                if (pageNum < 1 || pageSize < 1) {
                                    break;
                                }
                                if (pageNum == 1) {
                                    appNames = getAppNames();
                                }
                                // Ceiling division. With 23 apps and pageSize 10, 23 % 10 is 3, so
                                // the result is 2 + 1 = 3 pages. With 20 apps it is exactly 2, and
                                // with an empty list it is 0.
                                int totalPageNum;
                                if (appNames.size() % pageSize == 0) {
                                    totalPageNum = appNames.size() / pageSize;
                                } else {
                                    totalPageNum = appNames.size() / pageSize + 1;
                                }
                                JSONObject sendJson = new JSONObject();
                                sendJson.put("type", 0);
                                sendJson.put("currentPage", pageNum);
                                sendJson.put("totalPageNum", totalPageNum);
                                sendJson.put("applist", appList2Json(pageNum, pageSize));
                                if (!TextUtils.isEmpty(sendJson.toString()) && subAppSocket != null) {
                                    subAppSocket.sendMessage(sendJson.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 1:
                            try {
                                // With a null list, APPList2Json returns only {"type":1}. Case 2
                                // likewise sends {"type":2}.
                                String listStr = APPUtil.APPList2Json(null, 1);
                                if (!TextUtils.isEmpty(listStr) && subAppSocket != null) {
                                    subAppSocket.sendMessage(listStr);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            try {
                                String listStr = APPUtil.APPList2Json(null, 2);
                                if (!TextUtils.isEmpty(listStr) && subAppSocket != null) {
                                    subAppSocket.sendMessage(listStr);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 3:
                            // The uuid is generated once and stored in the "uuid" preferences, so
                            // later requests and restarts return the same value. apply writes to
                            // disk asynchronously.
                            sharedPreferences = getSharedPreferences("uuid", Context.MODE_PRIVATE);
                            String phoneUuid = sharedPreferences.getString("uuid", "");
                            if (TextUtils.isEmpty(phoneUuid)) {
                                phoneUuid = UUID.randomUUID().toString();
                                sharedPreferences.edit().putString("uuid", phoneUuid).apply();
                            }
                            JSONObject uuidJson = new JSONObject();
                            try {
                                uuidJson.put("uuid", phoneUuid);
                                if (!TextUtils.isEmpty(uuidJson.toString()) && subAppSocket != null) {
                                    subAppSocket.sendMessage(uuidJson.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            break;
                    }
                }
            };
            // Blocks and dispatches messages until exit quits this looper.
            Looper.loop();
        }
    }

    /**
     * Builds one page as an array of package, label and Base64 icon objects, taken from the
     * appNames snapshot.
     */
    private JSONArray appList2Json(int pageNum, int pageSize) {
        JSONArray array = new JSONArray();
        PackageManager pm = getPackageManager();
        // The multiplication is done in long so a large pageNum cannot overflow int, and both ends
        // are clamped to the list size. With 23 apps, page 3 of size 10 gives start 20 and end 23,
        // which is three entries; page 4 gives 23..23, which is empty.
        int start = (int) Math.min((long) (pageNum - 1) * pageSize, appNames.size());
        int end = (int) Math.min((long) pageNum * pageSize, appNames.size());
        for (int j = start; j < end; j++) {
            JSONObject jsonObject = new JSONObject();
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(appNames.get(j), PackageManager.GET_META_DATA);
                jsonObject.put("packagename", appNames.get(j));
                jsonObject.put("appname", applicationInfo.loadLabel(pm).toString());
                jsonObject.put("appIcon", APPUtil.Bitmap2StrByBase64(APPUtil.Drawable2Bitmap(pm.getApplicationIcon(applicationInfo))));
                array.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }
}
