package com.galrevan.vlink.navi.db;

import android.content.Context;

import com.galrevan.vlink.navi.dao.DaoMaster;
import com.galrevan.vlink.navi.dao.DaoSession;

/**
 * Opens the search history database ("history.db") once per application and hands out its
 * session (a new application, as each test has, closes the one before).
 */
public class DbManager {
    private static final String DB_NAME = "history.db";
    private static Context appContext;
    private static DaoSession daoSession;

    public static synchronized DaoSession getDaoSession(Context context) {
        if (daoSession == null || appContext != context.getApplicationContext()) {
            if (daoSession != null) {
                daoSession.getDatabase().close();
            }
            appContext = context.getApplicationContext();
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(appContext, DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }
}
