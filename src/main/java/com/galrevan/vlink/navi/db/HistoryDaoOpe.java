/*
 * Static helpers over the HistoryBean table, each fetching the session from DbManager and working
 * through its HistoryBeanDao. saveData removes an earlier matching entry before inserting the new
 * one. The query methods return rows in descending id order, optionally paged or limited to Style
 * 1.
 */
package com.galrevan.vlink.navi.db;

import android.content.Context;

import com.galrevan.vlink.navi.bean.HistoryBean;
import com.galrevan.vlink.navi.dao.DaoSession;
import com.galrevan.vlink.navi.dao.HistoryBeanDao;

import java.util.List;


public class HistoryDaoOpe {
    public static void insertData(Context context, HistoryBean historyBean) {
        DaoSession daoSession = DbManager.getDaoSession(context);
        HistoryBeanDao historyBeanDao = daoSession.getHistoryBeanDao();
        historyBeanDao.insert(historyBean);
    }

    /**
     * A null or empty list does nothing; otherwise every row is inserted in one transaction.
     */
    public static void insertData(Context context, List<HistoryBean> historyBeans) {
        if (historyBeans != null && historyBeans.size() > 0) {
            DaoSession daoSession = DbManager.getDaoSession(context);
            HistoryBeanDao historyBeanDao = daoSession.getHistoryBeanDao();
            historyBeanDao.insertInTx(historyBeans);
        }
    }

    //判断是否有存在的数据，以此来存储
    public static void saveData(Context context, HistoryBean historyBean) {
        DaoSession daoSession = DbManager.getDaoSession(context);
        HistoryBeanDao historyBeanDao = daoSession.getHistoryBeanDao();
        List<HistoryBean> list;
        // A latitude of exactly 0 counts as having no coordinates, so the match falls back to the
        // name. Otherwise rows match on exact latitude equality alone, and longitude is not
        // compared.
        if (historyBean.getLatitude() == 0) {
            list = historyBeanDao.queryBuilder().where(HistoryBeanDao.Properties.Name
                    .eq(historyBean.getName())).list();
        } else {
            list = historyBeanDao.queryBuilder().where(HistoryBeanDao.Properties.Latitude
                    .eq(historyBean.getLatitude())).list();
        }
        // Only the first match is deleted, so any further duplicates remain. Deleting and then
        // inserting, rather than updating, replaces the stored row with the new bean's values.
        if (list.size() != 0) {
            HistoryDaoOpe.deleteData(context, list.get(0));
        }
        HistoryDaoOpe.insertData(context, historyBean);
    }

    //删除某一条
    public static void deleteData(Context context, HistoryBean historyBean) {
        DaoSession daoSession = DbManager.getDaoSession(context);
        HistoryBeanDao historyBeanDao = daoSession.getHistoryBeanDao();
        // Deletes by primary key, so the bean must carry the id it was loaded with.
        historyBeanDao.deleteByKey(historyBean.getId());
    }

    //删除全部
    public static void deleteAllData(Context context) {
        DaoSession daoSession = DbManager.getDaoSession(context);
        HistoryBeanDao historyBeanDao = daoSession.getHistoryBeanDao();
        historyBeanDao.deleteAll();
    }

    public static void updateData(Context context, HistoryBean historyBean) {
        DaoSession daoSession = DbManager.getDaoSession(context);
        HistoryBeanDao historyBeanDao = daoSession.getHistoryBeanDao();
        // update matches on the bean's key, so the bean must already be stored.
        historyBeanDao.update(historyBean);
    }

    public static List<HistoryBean> queryAll(Context context) {
        DaoSession daoSession = DbManager.getDaoSession(context);
        HistoryBeanDao historyBeanDao = daoSession.getHistoryBeanDao();
        return historyBeanDao.queryBuilder().orderDesc(HistoryBeanDao.Properties.Id).build().list();
    }

    public static List<HistoryBean> queryPaging(int pageSize, int pageNum, Context context) {
        DaoSession daoSession = DbManager.getDaoSession(context);
        HistoryBeanDao historyBeanDao = daoSession.getHistoryBeanDao();
        // pageNum is zero-based: with pageSize 10 and pageNum 2, the query skips 20 rows and
        // returns rows 21 to 30 of the id-descending order.
        return historyBeanDao.queryBuilder()
                .orderDesc(HistoryBeanDao.Properties.Id)
                .offset(pageSize * pageNum)
                .limit(pageSize)
                .list();
    }

    public static List<HistoryBean> queryPaging1(int pageSize, int pageNum, Context context) {
        DaoSession daoSession = DbManager.getDaoSession(context);
        HistoryBeanDao historyBeanDao = daoSession.getHistoryBeanDao();
        // Same paging as queryPaging, but only rows whose Style equals 1 are counted toward the
        // offset and limit.
        return historyBeanDao.queryBuilder().where(HistoryBeanDao.Properties
                .Style.eq(1))
                .orderDesc(HistoryBeanDao.Properties.Id)
                .offset(pageSize * pageNum)
                .limit(pageSize)
                .list();
    }
}
