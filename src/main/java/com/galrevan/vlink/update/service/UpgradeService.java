/*
 * Bound Android service that asks a remote upgrade endpoint whether a newer app package exists,
 * shows an update dialog according to the returned strategy, downloads the package with resume
 * support, checks its MD5 digest and hands it to the installer. onCreate starts a looper-backed
 * worker on a thread pool, and initCheckUpgrade and the dialog buttons post CHECK_APP_UPGRADE or
 * DOWNLOAD_APP messages to that worker's handler, so the check and the download decision run off
 * the main thread. The check callback fills the shared fields upgradeStrategy, serverMD5 and
 * downloadUrl, which the download step reads later, so a check has to succeed before a download
 * can start. Progress and failure are shown both in the dialog, on MainActivity's UI thread, and
 * in an ongoing notification with id 100.
 */
package com.galrevan.vlink.update.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.galrevan.vlink.MainActivity;
import com.galrevan.vlink.R;
import com.galrevan.vlink.update.callback.DownloadCallBack;
import com.galrevan.vlink.update.http.RetrofitHttp;
import com.galrevan.vlink.update.util.FileUtils;
import com.galrevan.vlink.update.util.InstallUtil;
import com.galrevan.vlink.update.util.PhoneUtil;
import com.galrevan.vlink.update.util.SPDownloadUtil;
import com.galrevan.vlink.update.util.URLConstant;
import com.galrevan.vlink.update.view.UpdateDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpgradeService extends Service {
    /**
     * Runs only the HandleThread loop; created in onCreate and shut down in onDestroy.
     */
    private ExecutorService mThreadPool = null;
    private HandleThread handleThread;
    /**
     * Message codes dispatched by HandleThread's handler.
     */
    private static final int CHECK_APP_UPGRADE = 11;
    private static final int DOWNLOAD_APP = 12;
    /**
     * Returned from onBind; a bound client calls getService() to reach this instance, for example
     * to call initCheckUpgrade.
     */
    public final IBinder mBinder = new MyBinder();
    private UpdateDialog myDialog;
    private RemoteViews remoteViews;
    private NotificationManager mNotificationManager;

    /**
     * 更新模式 0-不提示  1-提示更新  2-强制更新
     */
    private String upgradeStrategy = "0";
    /**
     * Dialog ids passed to showMyDialog; only ids 1 and 2 build a new dialog there.
     */
    private static final int DIALOG_ID_UPDATE_0 = 0;
    private static final int DIALOG_ID_UPDATE_1 = 1;
    private static final int DIALOG_ID_UPDATE_2 = 2;
    private static final int DIALOG_ID_UPDATING = 3;
    private static final int DIALOG_ID_UPDATE_FAIL_RETRY = 4;
    /**
     * Static and mutable: holds the last id passed to showMyDialog.
     */
    public static int DIALOG_ID_UPDATE_CHANGE = 99;

    /**
     * Preference key holding the MD5 of the package being downloaded, so a later run can tell
     * whether a leftover file belongs to the same release.
     */
    private static final String KEY_MD5 = "MD5";

    /**
     * Preference key for the stored byte count, which downloadOrInstallFile reads and passes to
     * downloadFile as the resume offset.
     */
    public static final String KEY_DOWNRANGE = "Range";

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        // The handler is created inside run() on the pool thread, so until it exists sendHandleMsg
        // drops messages without sending them.
        mThreadPool = Executors.newCachedThreadPool();
        handleThread = new HandleThread();
        mThreadPool.execute(handleThread);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Order matters: close the dialog, clear queued messages, quit the looper so run()
        // returns, then interrupt the pool.
        releaseDialog();
        releaseHandler();
        if (handleThread != null && handleThread.msgHandler != null) {
            handleThread.msgHandler.getLooper().quit();
            handleThread.msgHandler = null;
            handleThread = null;
        }
        if (mThreadPool != null) {
            mThreadPool.shutdownNow();
            mThreadPool = null;
        }

        super.onDestroy();
    }

    /************************************************* 线程部分 ***************************************************/

    class HandleThread implements Runnable {
        public Handler msgHandler;

        @SuppressLint("HandlerLeak")
        @Override
        public void run() {
            // prepare() must come before creating the Handler so that it binds to this worker
            // thread; loop() then blocks until onDestroy quits the looper.
            Looper.prepare();

            msgHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case CHECK_APP_UPGRADE:
                            checkAppUpdate();
                            break;
                        case DOWNLOAD_APP:
                            // Uses the serverMD5 field from the last successful check; if none has
                            // arrived it is null and downloadOrInstallFile does nothing, because
                            // TextUtils.isEmpty(null) is true.
                            downloadOrInstallFile(serverMD5);
                            break;
                        default:
                            break;
                    }
                }
            };
            Looper.loop();
        }
    }

    /**
     * Public entry point: queues an immediate update check on the worker.
     */
    public void initCheckUpgrade() {
        sendHandleMsg(false, 0, CHECK_APP_UPGRADE);
    }

    /**
     * With isDelay the message is delivered after delayTime milliseconds, as in the 5000 ms retry
     * after a failed check.
     */
    private void sendHandleMsg(boolean isDelay, int delayTime, int msgId) {
        if (handleThread != null && handleThread.msgHandler != null) {
            if (isDelay) {
                handleThread.msgHandler.sendEmptyMessageDelayed(msgId, delayTime);
            } else {
                handleThread.msgHandler.sendEmptyMessage(msgId);
            }
        }

    }

    private void releaseHandler() {
        if (handleThread != null && handleThread.msgHandler != null) {
            // A null token removes every pending message and runnable of this handler.
            handleThread.msgHandler.removeCallbacksAndMessages(null);
        }
    }

    /************************************************* 检查更新部分 ***************************************************/
    public void checkAppUpdate() {

        // A JSONException here is only printed, so the request is still sent with whatever fields
        // were put before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productID", "YOUR_PRODUCT_ID");
            jsonObject.put("productType", "2");
            jsonObject.put("version", PhoneUtil.getSelfVersion(this.getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // enqueue returns at once and the callbacks arrive outside the worker thread, so the
        // worker is free again while the request is in flight.
        RetrofitHttp.getInstance().getRetrofitApi().checkUpdate("https://cloud.vendor.example/v1/upgrade/checkVersion", RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A missing body or invalid JSON throws into the catch below, which only
                    // prints it: no dialog is shown and no retry is scheduled.
                    String rsp = response.body().string();
                    JSONObject responseJsonObj = new JSONObject(rsp);
                    Log.e("upgrade_log", responseJsonObj.toString());
                    // Tests the statusCode inside the JSON body, not the HTTP status.
                    if (responseJsonObj.optInt("statusCode") == 200) {
                        JSONObject jsondata = responseJsonObj.optJSONObject("data");
                        upgradeStrategy = jsondata.optString("upgradeStrategy");
                        serverMD5 = jsondata.optString("packageMD5");
                        String packageUrl = jsondata.optString("packageUrl");
                        // The full download URL is the fixed host followed by the packageUrl path
                        // from the response.
                        downloadUrl = "https://cloud.vendor.example" + packageUrl;
                        // Strategy "0", or any value other than "1" and "2", shows nothing.
                        if (upgradeStrategy.equals("0")) {
                            /** 不提示 **/
                        } else if (upgradeStrategy.equals("1")) {
                            /** 提示下载 **/
                            showMyDialog(DIALOG_ID_UPDATE_1);
                        } else if (upgradeStrategy.equals("2")) {
                            /**强制下载**/
                            showMyDialog(DIALOG_ID_UPDATE_2);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure re-queues the check after 5 seconds, and this repeats for as
                // long as requests keep failing.
                sendHandleMsg(true, 5000, CHECK_APP_UPGRADE);
            }
        });
    }

    /************************************************* 下载部分 ***************************************************/
    private void downloadOrInstallFile(String serverMD5) {

        // "NULL" is the default that marks "no MD5 stored yet".
        String localMD5 = SPDownloadUtil.getInstance().getString(KEY_MD5, "NULL");
        Log.e("upgrade_log", "serverMD5 = " + serverMD5 + " | localMD5 = " + localMD5);

        if (!TextUtils.isEmpty(serverMD5)) {
            long range = 0;
            File file = new File(URLConstant.DOWNLOAD_APK_ABSOLUTEPATH);

            // First run: record the server digest and keep any existing file.
            if ("NULL".equals(localMD5)) {
                SPDownloadUtil.getInstance().saveString(KEY_MD5, serverMD5);
            } else {
                // Example: stored "abc", server "def" and a file present, so the file is deleted,
                // "def" is stored and the offset is reset to 0, forcing a full download.
                if (!serverMD5.equals(localMD5) && file.exists()) {
                    //版本不一样，删除apk文件夹所有文件
                    SPDownloadUtil.getInstance().saveString(KEY_MD5, serverMD5);
                    FileUtils.deleteDirectory(URLConstant.DOWNLOAD_APK_ABSOLUTEPATH);
                    SPDownloadUtil.getInstance().save(KEY_DOWNRANGE, 0L);
                }
            }

            if (file.exists()) {
                range = SPDownloadUtil.getInstance().get(KEY_DOWNRANGE, 0L);

                // A stored offset equal to the file length means the earlier download finished.
                // Example: offset 5,000,000 and length 5,000,000 go to install, while offset
                // 2,000,000 skips this block and resumes from 2,000,000.
                if (range == file.length()) {
                    //如果要下载的文件的版本和已经安装的版本相同，则不执行安装；
                    if (getAppVersion().equals(getApkVersion(URLConstant.DOWNLOAD_APK_ABSOLUTEPATH))) {
                        return;
                    }

                    // A complete file with a matching digest is installed without downloading
                    // again.
                    if (apkVerifyWithMD5(serverMD5)) {
                        installApp(URLConstant.DOWNLOAD_APK_ABSOLUTEPATH);
                        return;
                    } else {
                        //MD5不匹配，删除apk文件夹所有文件
                        SPDownloadUtil.getInstance().saveString(KEY_MD5, serverMD5);
                        FileUtils.deleteDirectory(URLConstant.DOWNLOAD_APK_ABSOLUTEPATH);
                        SPDownloadUtil.getInstance().save(KEY_DOWNRANGE, 0L);
                        // Digest mismatch: wipe the file and restart from byte 0.
                        range = 0;
                    }
                }
            }

            // Reached when there is no file, a partial file, or a file that was just wiped.
            updateApp(range);
        }
    }


    /**
     * Streams the downloaded file through MD5 in 1 KB chunks and formats the digest as 32
     * lowercase hex digits; %032x restores leading zeros that BigInteger drops, so a digest
     * starting with byte 0x0a still gives "0a...". The comparison is case-sensitive, and a missing
     * file or any I/O error returns false.
     */
    public boolean apkVerifyWithMD5(String orginalMD5) {
        MessageDigest msgDigest = null;
        try {
            String path = URLConstant.DOWNLOAD_APK_ABSOLUTEPATH;
            if (!new File(path).exists()) {
                return false;
            }
            msgDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = new byte[1024];
            int byteCount;
            FileInputStream fis = new FileInputStream(new File(path));
            while ((byteCount = fis.read(bytes)) != -1) {
                msgDigest.update(bytes, 0, byteCount);
            }
            BigInteger bi = new BigInteger(1, msgDigest.digest());
            String md5 = String.format("%032x", bi);
            fis.close();
            if (!TextUtils.isEmpty(md5) && md5.equals(orginalMD5)) {
                return true;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }


    public void updateApp(long range) {
        // The builder and remoteViews are reused by every callback below, so each notify(100, ...)
        // re-posts the notification with the views' latest state.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_update);
        mBuilder.setContent(remoteViews).setOngoing(true).setSmallIcon(R.drawable.icon_logo).setPriority(Notification.PRIORITY_MAX).setContentIntent(pendingIntent);
        mNotificationManager.notify(100, mBuilder.build());
        // While downloading, the update button acts as cancel; its background is changed on the UI
        // thread.
        MainActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myDialog.updateBtn.setBackgroundResource(R.drawable.btn_update_cancel);
            }
        });
        // Cancel stops the transfer, shows failure and rewires the button to retry by posting
        // DOWNLOAD_APP, which goes back through downloadOrInstallFile and its stored offset.
        myDialog.updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RetrofitHttp.getInstance().cancelDownload();
                myDialog.progressTv.setText("下载失败");
                myDialog.progressTv.setTextColor(getResources().getColor(R.color.textred));
                myDialog.updateBtn.setBackgroundResource(R.drawable.btn_reload);
                myDialog.updateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendHandleMsg(false, 0, DOWNLOAD_APP);
                    }
                });
                remoteViews.setTextViewText(R.id.text2, "下载失败");
                remoteViews.setImageViewBitmap(R.id.imageView, ((BitmapDrawable) getDrawable(R.drawable.icon_failure)).getBitmap());
                remoteViews.setTextColor(R.id.text2, getResources().getColor(R.color.textred));
                mNotificationManager.notify(100, mBuilder.build());
            }
        });
        Log.e("upgrade_log", "updateApp Method range = " + range);
        // range is the resume offset chosen by downloadOrInstallFile, 0 for a fresh download.
        RetrofitHttp.getInstance().downloadFile(range, downloadUrl, new DownloadCallBack() {
            @Override
            public void onStart() {
                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myDialog.progressTv.setTextColor(getResources().getColor(R.color.textblue));
                        if (remoteViews != null) {
                            remoteViews.setTextColor(R.id.text2, getResources().getColor(R.color.textblue));
                            remoteViews.setImageViewBitmap(R.id.imageView, ((BitmapDrawable) getDrawable(R.drawable.icon_download)).getBitmap());
                            mNotificationManager.notify(100, mBuilder.build());
                        }
                    }
                });
            }

            @Override
            public void onProgress(final int progress) {
                Log.e("upgrade_log", "downloadFile onProgress > " + progress);
                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (myDialog != null) {
                            myDialog.progressTv.setVisibility(View.VISIBLE);
                            myDialog.progressTv.setText("正在下载..." + progress + "%");
                        }
                        if (remoteViews != null) {
                            remoteViews.setTextViewText(R.id.text2, "正在下载..." + progress + "%");
                            mNotificationManager.notify(100, mBuilder.build());
                        }
                    }
                });
            }

            @Override
            public void onCompleted(String localPath) {
                Log.e("upgrade_log", "downloadFile onFinish localPath > " + localPath);
                boolean isCheckedApk = apkVerifyWithMD5(serverMD5);
                Log.e("upgrade_log", "apkVerifyWithMD5 ret = " + isCheckedApk);
                if (isCheckedApk) {
                    installApp(URLConstant.DOWNLOAD_APK_ABSOLUTEPATH);
                } else {
                    FileUtils.deleteDirectory(URLConstant.DOWNLOAD_APK_ABSOLUTEPATH);
                    SPDownloadUtil.getInstance().save(KEY_DOWNRANGE, 0L);
                    onError("apkVerifyWithMD5 failed");
                }
            }

            @Override
            public void onError(final String errorInfo) {
                // Dialog views may only be touched on the UI thread, so the work is posted to
                // MainActivity.
                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("upgrade_log", "downloadFile onFailure = " + errorInfo);
                        myDialog.progressTv.setText("下载失败");
                        myDialog.progressTv.setTextColor(getResources().getColor(R.color.textred));
                        myDialog.updateBtn.setBackgroundResource(R.drawable.btn_reload);
                        // As with cancel, the reload button posts DOWNLOAD_APP, which resumes from
                        // the stored offset or restarts after a wipe.
                        myDialog.updateBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sendHandleMsg(false, 0, DOWNLOAD_APP);
                            }
                        });
                        if (remoteViews != null) {
                            remoteViews.setTextViewText(R.id.text2, "下载失败");
                            remoteViews.setTextColor(R.id.text2, getResources().getColor(R.color.textred));
                            mNotificationManager.notify(100, mBuilder.build());
                        }
                    }
                });
            }
        });
    }

    /************************************************* 弹框部分 ***************************************************/

    public void showMyDialog(int currentDialogId) {
        // Records the id in the static field before cancelling any dialog that is showing.
        DIALOG_ID_UPDATE_CHANGE = currentDialogId;
        releaseDialog();
        switch (currentDialogId) {

            // Optional update: the close button dismisses the dialog, cancels any running download
            // and removes the progress notification.
            case DIALOG_ID_UPDATE_1:
                myDialog = new UpdateDialog(MainActivity.mainActivity);
                myDialog.show();
                myDialog.progressTv.setVisibility(View.GONE);
                // The hint is shown only when Wi-Fi is connected or connecting.
                if (isWifiConnection()) {
                    myDialog.hintTv.setVisibility(View.VISIBLE);
                }
                myDialog.updateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        /*下载升级包*/
                        sendHandleMsg(false, 0, DOWNLOAD_APP);
                        myDialog.hintTv.setVisibility(View.GONE);
                    }
                });
                myDialog.closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        myDialog.dismiss();
                        RetrofitHttp.getInstance().cancelDownload();
                        if (null != mNotificationManager) {
                            mNotificationManager.cancel(100);
                        }
                    }
                });
                break;
            // Forced update: the close button is hidden, leaving download as the only action.
            case DIALOG_ID_UPDATE_2:
                myDialog = new UpdateDialog(MainActivity.mainActivity);
                myDialog.show();
                myDialog.closeBtn.setVisibility(View.GONE);
                myDialog.progressTv.setVisibility(View.GONE);
                if (isWifiConnection()) {
                    myDialog.hintTv.setVisibility(View.VISIBLE);
                }
                myDialog.updateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.hintTv.setVisibility(View.GONE);
                        sendHandleMsg(false, 0, DOWNLOAD_APP);
                    }
                });
                break;

        }
        myDialog.show();

    }

    /**
     * cancel() is called only when the dialog is showing.
     */
    private void releaseDialog() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.cancel();
        }
    }

    /************************************************* 安装部分 ***************************************************/

    private void installApp(String path) {
        // Starts installation, then removes the progress notification.
        InstallUtil installUtil = new InstallUtil(MainActivity.mainActivity, path);
        installUtil.install();
        if (mNotificationManager != null) {
            mNotificationManager.cancel(100);
        }
    }

    /**
     * Reads versionName from the package archive at absPath and returns "1.0" when the archive
     * cannot be parsed.
     */
    public String getApkVersion(String absPath) {
        String apkVersion = "1.0";
        PackageManager pm = this.getApplicationContext().getPackageManager();
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(absPath, PackageManager.GET_ACTIVITIES);
        if (pkgInfo != null) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            // 得到应用名
            String appName = pm.getApplicationLabel(appInfo).toString();
            // 得到包名
            String packageName = appInfo.packageName;
            // 得到版本信息
            apkVersion = pkgInfo.versionName;
        }
        return apkVersion;
    }

    /**
     * 得到当前应用的版本
     */
    private String getAppVersion() {
        // Returns the installed versionName, or "1.0" when the lookup throws.
        String versionname = "1.0";
        // 获取packagemanager的实例
        PackageManager packageManager = this.getApplicationContext().getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(this.getApplicationContext().getPackageName(), 0);
            versionname = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionname;
    }

    public boolean isWifiConnection() {
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A connecting Wi-Fi network also counts as connected.
        if (network != null && network.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set by the check callback and read by the DOWNLOAD_APP handler and updateApp.
     */
    String serverMD5;
    public String downloadUrl;

    /**
     * Local binder that gives bound clients the service instance itself.
     */
    public class MyBinder extends Binder {
        public UpgradeService getService() {
            return UpgradeService.this;
        }
    }
}
