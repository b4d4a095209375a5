/*
 * Stores a home location and a company location in two private SharedPreferences files, each
 * holding name, address, latitude and longitude as strings. Each save writes only the arguments
 * that are non-null and non-empty, so a field passed as empty keeps its earlier value. For
 * example, calling save_home with only a new address leaves the stored name and coordinates
 * unchanged.
 */
package com.galrevan.vlink.navi.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Desction: 家，公司
 */
public class HomeAndCompanySave {

    //保存 name：家/公司名称  address: 地址信息
    public static void save_home(Context ctx, String name, String address,
            String latitude, String longitude) {
        // Home and company use separate files with identical keys, and the coordinates are stored
        // as strings.
        SharedPreferences sp = ctx.getSharedPreferences("HOME", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        if (name != null && !"".equals(name)) {
            edit.putString("NAME", name);
        }
        if (address != null && !"".equals(address)) {
            edit.putString("ADDRESS", address);
        }
        if (latitude != null && !"".equals(latitude)) {
            edit.putString("LATITUDE", latitude);
        }
        if (longitude != null && !"".equals(longitude)) {
            edit.putString("LONGITUDE", longitude);
        }
        // commit writes to storage synchronously on the calling thread before returning.
        edit.commit();
    }

    //保存 name：家/公司名称  address: 地址信息
    public static void save_company(Context ctx, String name, String address,
            String latitude, String longitude) {
        // Mirrors save_home field by field; keep the key names in step when changing either
        // method.
        SharedPreferences sp = ctx.getSharedPreferences("COMPANY", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        if (name != null && !"".equals(name)) {
            edit.putString("NAME", name);
        }
        if (address != null && !"".equals(address)) {
            edit.putString("ADDRESS", address);
        }
        if (latitude != null && !"".equals(latitude)) {
            edit.putString("LATITUDE", latitude);
        }
        if (longitude != null && !"".equals(longitude)) {
            edit.putString("LONGITUDE", longitude);
        }
        edit.commit();
    }

}
