package com.solvifen.alaya.db;

import android.content.Context;

import com.solvifen.alaya.bean.FileBeanDaoMaster;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * Opens the works catalogue database and creates its tables on first open.
 */
public class DbHelper extends DatabaseOpenHelper {
    private static final String DB_NAME = "record_files.db";

    public DbHelper(Context context) {
        super(context, DB_NAME, FileBeanDaoMaster.SCHEMA_VERSION);
    }

    @Override
    public void onCreate(Database db) {
        // false means a plain CREATE TABLE, which fails if the table already exists.
        FileBeanDaoMaster.createAllTables(db, false);
    }
}
