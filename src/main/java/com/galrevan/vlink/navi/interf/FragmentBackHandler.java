/*
 * Single-method contract for handling a back press before the system does.
 */
package com.galrevan.vlink.navi.interf;

public interface FragmentBackHandler {
    /**
     * activity中接收到back事件后处理扫发
     * 返回false,系统将处理back事件
     * 返回true,由自定的逻辑处理back事件
     */
    public boolean onBackPressed();
}
