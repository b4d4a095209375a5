/*
 * Opens the downloaded APK in the system's package installer, started from an Activity.
 */
package com.galrevan.vlink.update.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 把升级包交给系统的安装程序
 */
public class InstallUtil {
    private final Activity activity;
    private final File apkFile;

    public InstallUtil(Activity activity, String path) {
        this.activity = activity;
        this.apkFile = new File(path);
    }

    public void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0 起不能把 file:// 交给别的应用，经 FileProvider 授权读取
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
