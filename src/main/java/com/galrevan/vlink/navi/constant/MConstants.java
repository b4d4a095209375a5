/*
 * Shared string constants, plus WEATHERCITY, which is a mutable static that starts empty rather
 * than a constant.
 */
package com.galrevan.vlink.navi.constant;

public class MConstants {
    public static String WEATHERCITY = "";

    public static class PreferenceKey {
        public static final String PREFERENCENAME = "mpreference";
    }

    public static final String APP_FOLDER_NAME = "RoutechooseFragment";

    public static final String ROUTE_PLAN_NODE = "routePlanNode";

}
