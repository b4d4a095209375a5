/*
 * Pairs one of the fragment id constants (10 through 17) with an optional Bundle of arguments, so
 * a caller can name which navigation screen to show and what to pass to it in a single object.
 * Both values stay mutable after construction through the setters.
 */
package com.galrevan.vlink.navi.bean;

import android.os.Bundle;

public class NaviFragmentIndex {
    /** 导航的父类fragment */
    public static final int NAVIPARENTGRAGMENT = 10;

    /** 导航的fragment */
    public static final int NAVIGRAGMENT = 11;

    /** 搜索的fragment */
    public static final int SEARCHFRAGMENT = 12;

    /** 搜索结果的fragment */
    public static final int SEARCHRESULTFRAGMENT = 13;

    /** 选择路线的fragment */
    public static final int ROUTECHOOSEFRAGMENT = 14;

    /** 查看更多周边的fragment */
    public static final int MORENEARBYFRAGMENT = 15;

    /** 路线摘要查看的fragment */
    public static final int GPSGUIDEFRAGMENT = 16;

    /** 设置公司或者家的地址 */
    public static final int SETHOMEORCOMPANYFRAGMENT = 17;

    /** fragment的下标 */
    private int fragmentId;

    /** 传递的参数 */
    private Bundle bundle;

    /**
     * The bundle is stored as given, so it may be null when a screen needs no arguments.
     */
    public NaviFragmentIndex(int fragmentId, Bundle bundle) {
        super();
        this.fragmentId = fragmentId;
        this.bundle = bundle;
    }

    public int getFragmentId() {
        return fragmentId;
    }

    public void setFragmentId(int fragmentId) {
        this.fragmentId = fragmentId;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

}
