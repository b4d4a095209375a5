/*
 * Static helpers for the app-list feature. They gather launchable apps with their icons as Base64
 * PNG text, turn drawables into bitmaps, launch an app by package name, and build the JSON reply
 * strings sent to the peer. APPListService calls openApp, the two JSON builders and the icon
 * converters. The getInstalledAppList overloads produce APPEntity lists in the shape that
 * APPList2Json serializes for type 0.
 */
package com.draritix.net.link.list;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APPUtil {

    /**
     * @param context context
     * @return 返回获取的手机应用列表
     */
    public static List<APPEntity> getInstalledAppList(Context context) {
        List<APPEntity> datas = new ArrayList<>();
        PackageManager mPm = context.getPackageManager();
        List<PackageInfo> packgeInfos = mPm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        // Keyed by package name, so the result follows HashMap order, not install order.
        Map<String, APPEntity> appInfos = new HashMap<>();
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveinfoList = mPm.queryIntentActivities(resolveIntent, 0);
        Set<String> allowPackages = new HashSet<String>();
        for (ResolveInfo resolveInfo : resolveinfoList) {
            allowPackages.add(resolveInfo.activityInfo.packageName);
        }
        for (PackageInfo packgeInfo : packgeInfos) {
            if (allowPackages.contains(packgeInfo.packageName)) {
                // Each package's label and icon are loaded and its icon encoded right away, so the
                // cost grows with the number of launchable apps.
                String appName = packgeInfo.applicationInfo.loadLabel(mPm).toString();
                String packageName = packgeInfo.packageName;
                Drawable drawable = packgeInfo.applicationInfo.loadIcon(mPm);
                Bitmap bm = Drawable2Bitmap(drawable);
                APPEntity appInfo = new APPEntity(appName, packageName, Bitmap2StrByBase64(bm));
                appInfos.put(packageName, appInfo);
            }
        }


        datas.addAll(appInfos.values());
        return datas;
    }

    /**
     * bitmap转str用base64
     *
     * @param bit b
     * @return 转换后的str
     */
    public static String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here.
        bit.compress(Bitmap.CompressFormat.PNG, 100, bos);//参数100表示不压缩
        byte[] bytes = bos.toByteArray();
        // Base64.DEFAULT wraps its output with line breaks, so the encoded icon contains newline
        // characters.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * 图标转bitmap，非BitmapDrawable时画到bitmap上
     *
     * @param drawable d
     * @return 图标的bitmap
     */
    public static Bitmap Drawable2Bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned as is, not copied.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1, so
        // such a drawable, a ColorDrawable for instance, is drawn onto a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 打开手机指定应用
     *
     * @param context        c
     * @param appPackageName packagename
     * @return true or false
     */
    public static boolean openApp(Context context, String appPackageName) {
        // Returns true only when the package has a launch intent and startActivity does not throw.
        // Any exception leaves the result false.
        boolean flag = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(appPackageName);
            if (intent != null) {
                context.startActivity(intent);
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * @param list 应用列表
     * @param type 0:更新应用列表，1：打开成功，2：打开失败
     * @return 传回的json字符串
     * @throws JSONException 异常
     */
    public static String APPList2Json(List<APPEntity> list, int type) throws JSONException {
        // With a null list the reply is only the type, for example {"type":2}. With a list,
        // entries are written only for type 0, so type 1 with a list gives
        // {"type":1,"applist":[]}.
        JSONObject response = new JSONObject();
        response.put("type", type);
        if (list == null) {
            return response.toString();
        } else {
            JSONArray array = new JSONArray();
            if (type == 0) {
                for (int i = 0; i < list.size(); i++) {
                    APPEntity appEntity = list.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("packagename", appEntity.getPackagename());
                    jsonObject.put("appname", appEntity.getAppname());
                    // putOpt leaves the key out when the icon is null instead of throwing.
                    jsonObject.putOpt("appIcon", appEntity.getAppIcon());
                    array.put(jsonObject);
                }
            }
            response.put("applist", array);
            return response.toString();
        }
    }

    /**
     * Wraps one package name as a single-element applist under the given type. APPListService
     * passes 3 for both installs and removals.
     */
    public static String ADDorDeleteList2Json(String packname, int type) throws JSONException {
        JSONObject response = new JSONObject();
        response.put("type", type);
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("packagename", packname);
        array.put(jsonObject);
        response.put("applist", array);
        return response.toString();
    }


    /**
     * @param context     c
     * @param packgeInfos package列表
     * @param pageNum     页号
     * @param pageSize    页容
     * @return app entity列表
     */
    public static List<APPEntity> getInstalledAppList(Context context, List<PackageInfo> packgeInfos, int pageNum, int pageSize) {
        // Paged variant that slices packgeInfos before filtering for launchable apps, so a page
        // can hold fewer than pageSize entries. pageNum 2 with pageSize 10 covers indices 10 to
        // 19. pageNum must be at least 1, because a lower value gives a negative start index to
        // get.
        List<APPEntity> datas = new ArrayList<>();
        PackageManager mPm = context.getPackageManager();
        Map<String, APPEntity> appInfos = new HashMap<>();
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveinfoList = mPm.queryIntentActivities(resolveIntent, 0);
        Set<String> allowPackages = new HashSet<String>();
        for (ResolveInfo resolveInfo : resolveinfoList) {
            allowPackages.add(resolveInfo.activityInfo.packageName);
        }
        for (int i = (pageNum - 1) * pageSize; i < Math.min(pageNum * pageSize, packgeInfos.size()); i++) {
            PackageInfo packgeInfo = packgeInfos.get(i);
            if (allowPackages.contains(packgeInfo.packageName)) {
                String appName = packgeInfo.applicationInfo.loadLabel(mPm).toString();
                String packageName = packgeInfo.packageName;
                Drawable drawable = packgeInfo.applicationInfo.loadIcon(mPm);
                Bitmap bm = Drawable2Bitmap(drawable);
                APPEntity appInfo = new APPEntity(appName, packageName, Bitmap2StrByBase64(bm));
                appInfos.put(packageName, appInfo);
            }
        }
        // Result order is again HashMap order within the page.
        datas.addAll(appInfos.values());
        return datas;
    }
}
