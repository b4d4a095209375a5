/*
 * Callback that receives a whole list of search result beans at once.
 */
package com.galrevan.vlink.navi.interf;

import com.galrevan.vlink.navi.bean.SearchResultBean;

import java.util.List;

public interface SearchBack {
    public void searchCallback(List<SearchResultBean> listdata);
}
