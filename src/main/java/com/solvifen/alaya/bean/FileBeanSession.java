/*
 * A session over the catalogue database that owns one FileBeanDao, built from the master's
 * registered configuration. The caller chooses the identity scope type, and the master's
 * no-argument newSession uses IdentityScopeType.Session.
 */
package com.solvifen.alaya.bean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of FileBeanDaoMaster, holding the FileBean DAO.
 */
public class FileBeanSession extends AbstractDaoSession {

    private final DaoConfig fileBeanDaoConfig;
    private final FileBeanDao fileBeanDao;

    public FileBeanSession(Database db, IdentityScopeType type,
                           Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so that this session's identity scope, set up on the next line,
        // belongs to this session alone and is not shared with other sessions from the same
        // master.
        fileBeanDaoConfig = daoConfigMap.get(FileBeanDao.class).clone();
        fileBeanDaoConfig.initIdentityScope(type);
        fileBeanDao = new FileBeanDao(fileBeanDaoConfig, this);
        registerDao(FileBean.class, fileBeanDao);
    }

    public FileBeanDao getFileBeanDao() {
        return fileBeanDao;
    }
}
