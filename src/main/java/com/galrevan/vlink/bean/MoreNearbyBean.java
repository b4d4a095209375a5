/*
 * Plain holder for grouped list data: per-module item names in nameListStr, row content as a list
 * of string arrays, and an int array in pic, each stored and returned as the same reference with
 * no checks.
 */
package com.galrevan.vlink.bean;

import java.util.List;

public class MoreNearbyBean {

    private List<String[]> listContentStr;

    public List<String[]> getListContentStr() {
        return listContentStr;
    }

    public String[] getNameListStr() {
        return nameListStr;
    }

    public void setListContentStr(List<String[]> listContentStr) {
        this.listContentStr = listContentStr;
    }

    public void setNameListStr(String[] nameListStr) {
        this.nameListStr = nameListStr;
    }

    // 保存每个子模块下的item的名字的数组
    private String[] nameListStr;
    private int[] pic;

    public int[] getPic() {
        return pic;
    }

    public void setPic(int[] pic) {
        this.pic = pic;
    }
}
