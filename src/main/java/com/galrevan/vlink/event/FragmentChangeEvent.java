package com.galrevan.vlink.event;

/**
 * Message asking for a fragment switch, carrying one int id meant to be one of the eight constants
 * 0 to 7. Neither the constructor nor the setter checks the range, so any int passes through
 * unchanged. MainFragment posts ids 1 through 7 from its buttons.
 */
public class FragmentChangeEvent {
    public static final int MAINFRAGMENT = 0;//主界面fragment
    public static final int MUSICFRAGMENT = 1;//音乐fragment
    public static final int RADIOFRAGMENT = 2;//电台fragment
    public static final int NAVIFRAGMENT = 3;//导航fragment
    public static final int NEWSFRAGMENT = 4;//新闻fragment
    public static final int WECHATFRAGMENT = 5;//微信fragment
    public static final int WEATHERFRAGMENT = 6;//天气fragment
    public static final int MIRRORFRAGMENT = 7;//镜像fragment

    private int fragmentId;

    public FragmentChangeEvent(int fragmentId) {
        this.fragmentId = fragmentId;
    }

    public int getFragmentId() {
        return fragmentId;
    }

    public void setFragmentId(int fragmentId) {
        this.fragmentId = fragmentId;
    }
}
