/*
 * Stores and reads values in one private SharedPreferences file named by
 * MConstants.PreferenceKey.PREFERENCENAME, which every key shares. Ints, strings and booleans go
 * in as native preference types, while lists and arbitrary objects are turned into JSON strings
 * with one shared Gson. Callers get the object from getInstance, which also creates that Gson.
 * Every write uses commit, so it finishes on the calling thread and reports success as a boolean.
 */
package com.galrevan.vlink.navi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galrevan.vlink.navi.constant.MConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * @Description 本地存储工具
 */
public class MSharePreferenceUtil {
    private static MSharePreferenceUtil instance;
    /**
     * Created only in getInstance, so the JSON methods depend on getInstance having run at least
     * once.
     */
    private static Gson gson;

    /**
     * 单例获取实体化
     *
     * @return
     */
    public static MSharePreferenceUtil getInstance() {
        // Lazily creates the single instance on the first call; later calls reuse it.
        if (instance == null) {
            instance = new MSharePreferenceUtil();
        }
        if (gson == null) {
            gson = new Gson();
        }
        return instance;
    }

    /**
     * int型数据存储
     *
     * @param context
     * @param key
     * @param value
     * @return
     */
    public boolean putInt(Context context, String key, int value) {
        // The file is looked up by name on every call; Android caches it per name, so repeated
        // calls share one in-memory copy.
        SharedPreferences sp = context.getSharedPreferences(MConstants.PreferenceKey.PREFERENCENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // commit writes synchronously and returns false if the write fails, and that value is what
        // callers receive.
        return editor.commit();
    }

    /**
     * 获取本地int型存储数据
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(MConstants.PreferenceKey.PREFERENCENAME, Context.MODE_PRIVATE);
        // Reading a key that was stored as another type, such as a JSON string from putListData,
        // throws ClassCastException.
        return sp.getInt(key, defaultValue);
    }

    /**
     * 获取本地string存储数据
     *
     * @param context
     * @param key
     */
    public String getString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(MConstants.PreferenceKey.PREFERENCENAME, Context.MODE_PRIVATE);
        // A missing key yields an empty string rather than null.
        return sp.getString(key, "");
    }

    /**
     * 本地存储string类型的数据
     *
     * @param context
     * @param key
     * @param value
     * @return
     */
    public boolean putString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(MConstants.PreferenceKey.PREFERENCENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * 本地存储boolean类型的数据
     *
     * @param context
     * @param key
     * @param value
     * @return
     */
    public boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(MConstants.PreferenceKey.PREFERENCENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 读取本地boolean类型的数据
     *
     * @param context
     * @param key
     * @param defaultBoolean
     * @return
     */
    public boolean getBoolean(Context context, String key, boolean defaultBoolean) {
        SharedPreferences sp = context.getSharedPreferences(MConstants.PreferenceKey.PREFERENCENAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultBoolean);
    }

    /**
     * 本地存储一个列表型的数据
     *
     * @param context
     * @param key
     * @param value
     * @param <T>
     * @return
     */
    public <T> boolean putListData(Context context, String key, List<T> value) {
        SharedPreferences sp = context.getSharedPreferences(MConstants.PreferenceKey.PREFERENCENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Gson serializes the list to a JSON array string, e.g. two beans become "[{...},{...}]",
        // stored as an ordinary string preference.
        editor.putString(key, gson.toJson(value));
        return editor.commit();
    }

    /**
     * 读取本地存储的整个列表型数据
     *
     * @param context
     * @param key
     * @param tk
     * @param <T>
     * @return
     */
    public <T> List<T> getListData(Context context, String key, TypeToken tk) {
        SharedPreferences sp = context.getSharedPreferences(MConstants.PreferenceKey.PREFERENCENAME, Context.MODE_PRIVATE);
        // The TypeToken supplies the element type that List<T> erases, e.g. new
        // TypeToken<List<SearchResultBean>>(){}; the result is cast unchecked to List<T>.
        return gson.fromJson(sp.getString(key, ""), tk.getType());
    }

    /**
     * 本地存储Object类型的数据
     * @param context
     * @param key
     * @param value
     * @return
     */
    public boolean putObj(Context context, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences(MConstants.PreferenceKey.PREFERENCENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, gson.toJson(value));
        return editor.commit();
    }

    /**
     * 读取本地存储Object类型数据
     * @param context
     * @param key
     * @param cls
     * @return
     */
    public Object getObj(Context context, String key, Class<?> cls) {
        SharedPreferences sp = context.getSharedPreferences(MConstants.PreferenceKey.PREFERENCENAME, Context.MODE_PRIVATE);
        String json = sp.getString(key, "");
        // Unlike getListData, an absent or empty value returns null here without calling Gson, and
        // the caller must cast the result to cls.
        return TextUtils.isEmpty(json)?null:gson.fromJson(json, cls);
    }

    /**
     * Key键值删除对应的本地数据
     * @param context
     * @param key
     */
    public void removeByKey(Context context, String key){
        SharedPreferences sp = context.getSharedPreferences(MConstants.PreferenceKey.PREFERENCENAME, Context.MODE_PRIVATE);
        // Removing a missing key changes nothing, and the commit result is not returned.
        sp.edit().remove(key).commit();
    }

}
