/*
 * Fixes the upgrade APK's path once, when the class is first loaded, so the application instance
 * must exist by then.
 */
package com.galrevan.vlink.update.util;

import com.galrevan.vlink.application.MyApplication;

import java.io.File;

public class URLConstant {
    /**
     * 升级包下载到应用自己的外部存储目录（不需要存储权限）
     */
    public static final String DOWNLOAD_APK_ABSOLUTEPATH = new File(MyApplication.getInstance().getExternalFilesDir("apk"), "VLink.apk").getAbsolutePath();
}
