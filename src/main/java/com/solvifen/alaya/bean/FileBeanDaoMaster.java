/*
 * Holds schema version 1 for the works catalogue. It creates its single table and opens sessions
 * that hand out FileBeanDao. DbHelper passes SCHEMA_VERSION to the open helper and calls
 * createAllTables, with ifNotExists false, when the database is first created.
 */
package com.solvifen.alaya.bean;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the works catalogue schema: creates the tables and opens sessions.
 */
public class FileBeanDaoMaster extends AbstractDaoMaster {
    /**
     * The version the open helper compares with the stored database version.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        FileBeanDao.createTable(db, ifNotExists);
    }

    public FileBeanDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registers the DAO's configuration in daoConfigMap; every session clones its config from
        // there.
        registerDaoClass(FileBeanDao.class);
    }

    @Override
    public FileBeanSession newSession() {
        return new FileBeanSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public FileBeanSession newSession(IdentityScopeType type) {
        return new FileBeanSession(db, type, daoConfigMap);
    }

    public FileBeanSession createSession() {
        return newSession();
    }
}
