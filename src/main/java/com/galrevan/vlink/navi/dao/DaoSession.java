/*
 * greenDAO session that owns the single HistoryBean DAO. The constructor clones that DAO's config
 * from the supplied map and gives the clone an identity scope of the requested type. It then
 * registers the DAO so that generic session calls on HistoryBean reach it.
 */
package com.galrevan.vlink.navi.dao;

import com.galrevan.vlink.navi.bean.HistoryBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig historyBeanDaoConfig;

    private final HistoryBeanDao historyBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope separate from the template config held in
        // the map.
        historyBeanDaoConfig = daoConfigMap.get(HistoryBeanDao.class).clone();
        historyBeanDaoConfig.initIdentityScope(type);

        historyBeanDao = new HistoryBeanDao(historyBeanDaoConfig, this);

        registerDao(HistoryBean.class, historyBeanDao);
    }
    
    /**
     * Empties only the cached entity instances; database rows are untouched.
     */
    public void clear() {
        historyBeanDaoConfig.clearIdentityScope();
    }

    public HistoryBeanDao getHistoryBeanDao() {
        return historyBeanDao;
    }

}
