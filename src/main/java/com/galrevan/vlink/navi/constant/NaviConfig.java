/*
 * Mutable static fields holding the current city, coordinates, address and flags, shared across
 * the whole process. The city starts as a fixed name and both coordinates start at 0.0.
 */
package com.galrevan.vlink.navi.constant;

public class NaviConfig {
    public static String myCity = "北京市";

    public static double myLatitude;
    public static double myLongitude;
    public static String myAddress = "";
    public static String myPoiName = "";
    public static int gpstype = 1;
    public static boolean isLocationSuccess = false;
    public static boolean isYuyin = false;
    public static boolean isreturnmylocation = true;
    public static boolean isFirstUploadLocation = true;

    public static int dingwei = 50;

}
