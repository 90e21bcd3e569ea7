package com.solvifen.alaya.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for the FILE_BEAN table, in the form greenDAO's generator gives.
 */
public class FileBeanDao extends AbstractDao<FileBean, Long> {

    public static final String TABLENAME = "FILE_BEAN";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public final static Property Size = new Property(3, String.class, "size", false, "SIZE");
        public final static Property FileSize = new Property(4, String.class, "fileSize", false, "FILE_SIZE");
        public final static Property CreateTime = new Property(5, String.class, "createTime", false, "CREATE_TIME");
        public final static Property CreateTimeLong = new Property(6, long.class, "createTimeLong", false, "CREATE_TIME_LONG");
        public final static Property Duration = new Property(7, long.class, "duration", false, "DURATION");
        public final static Property DurationStr = new Property(8, String.class, "durationStr", false, "DURATION_STR");
        public final static Property Date = new Property(9, String.class, "date", false, "DATE");
        public final static Property CoverPath = new Property(10, String.class, "coverPath", false, "COVER_PATH");
        public final static Property Video = new Property(11, boolean.class, "video", false, "VIDEO");
    }

    public FileBeanDao(DaoConfig config) {
        super(config);
    }

    public FileBeanDao(DaoConfig config, FileBeanSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"NAME\" TEXT," +
                "\"FILE_PATH\" TEXT," +
                "\"SIZE\" TEXT," +
                "\"FILE_SIZE\" TEXT," +
                "\"CREATE_TIME\" TEXT," +
                "\"CREATE_TIME_LONG\" INTEGER NOT NULL ," +
                "\"DURATION\" INTEGER NOT NULL ," +
                "\"DURATION_STR\" TEXT," +
                "\"DATE\" TEXT," +
                "\"COVER_PATH\" TEXT," +
                "\"VIDEO\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getName());
        bindString(stmt, 3, entity.getFilePath());
        bindString(stmt, 4, entity.getSize());
        bindString(stmt, 5, entity.getFileSize());
        bindString(stmt, 6, entity.getCreateTime());
        stmt.bindLong(7, entity.getCreateTimeLong());
        stmt.bindLong(8, entity.getDuration());
        bindString(stmt, 9, entity.getDurationStr());
        bindString(stmt, 10, entity.getDate());
        bindString(stmt, 11, entity.getCoverPath());
        stmt.bindLong(12, entity.isVideo() ? 1L : 0L);
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FileBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String[] texts = {entity.getName(), entity.getFilePath(), entity.getSize(), entity.getFileSize(),
                entity.getCreateTime()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 2, texts[i]);
            }
        }
        stmt.bindLong(7, entity.getCreateTimeLong());
        stmt.bindLong(8, entity.getDuration());
        String[] tail = {entity.getDurationStr(), entity.getDate(), entity.getCoverPath()};
        for (int i = 0; i < tail.length; i++) {
            if (tail[i] != null) {
                stmt.bindString(i + 9, tail[i]);
            }
        }
        stmt.bindLong(12, entity.isVideo() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public FileBean readEntity(Cursor cursor, int offset) {
        FileBean entity = new FileBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FileBean entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setName(readString(cursor, offset + 1));
        entity.setFilePath(readString(cursor, offset + 2));
        entity.setSize(readString(cursor, offset + 3));
        entity.setFileSize(readString(cursor, offset + 4));
        entity.setCreateTime(readString(cursor, offset + 5));
        entity.setCreateTimeLong(cursor.getLong(offset + 6));
        entity.setDuration(cursor.getLong(offset + 7));
        entity.setDurationStr(readString(cursor, offset + 8));
        entity.setDate(readString(cursor, offset + 9));
        entity.setCoverPath(readString(cursor, offset + 10));
        entity.setVideo(cursor.getShort(offset + 11) != 0);
    }

    private static String readString(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected final Long updateKeyAfterInsert(FileBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FileBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(FileBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
