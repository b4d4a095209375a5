/*
 * A singleton over the application's private "download" preferences file. Each call fetches the
 * file again by name, so the object holds no Context.
 */
package com.galrevan.vlink.update.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrevan.vlink.application.MyApplication;

/**
 * 升级包下载状态的本地存储（MD5、已下载的字节数）
 */
public class SPDownloadUtil {
    private static SPDownloadUtil instance;

    public static synchronized SPDownloadUtil getInstance() {
        if (instance == null) {
            instance = new SPDownloadUtil();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return MyApplication.getInstance().getSharedPreferences("download", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public void saveString(String key, String value) {
        // apply returns before the disk write finishes, so later reads see the value at once while
        // storage gets it afterwards.
        preferences().edit().putString(key, value).apply();
    }

    public long get(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    public void save(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }
}
