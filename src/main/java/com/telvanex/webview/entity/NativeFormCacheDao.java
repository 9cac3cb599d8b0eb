package com.telvanex.webview.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "native_form_cache".
 */
public class NativeFormCacheDao extends AbstractDao<NativeFormCache, String> {

    public static final String TABLENAME = "native_form_cache";

    /**
     * Properties of entity NativeFormCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "id");
        public final static Property Content = new Property(1, byte[].class, "content", false, "content");
        public final static Property Timestamp = new Property(2, String.class, "timestamp", false, "timestamp");
    }

    public NativeFormCacheDao(DaoConfig config) {
        super(config);
    }

    public NativeFormCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"native_form_cache\" (" + //
                "\"id\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"content\" BLOB ," + // 1: content
                "\"timestamp\" TEXT);"); // 2: timestamp
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NativeFormCache entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        byte[] content = entity.getContent();
        if (content != null) {
            stmt.bindBlob(2, content);
        }

        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindString(3, timestamp);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NativeFormCache entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        byte[] content = entity.getContent();
        if (content != null) {
            stmt.bindBlob(2, content);
        }

        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindString(3, timestamp);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public NativeFormCache readEntity(Cursor cursor, int offset) {
        NativeFormCache entity = new NativeFormCache( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // timestamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NativeFormCache entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
        entity.setTimestamp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(NativeFormCache entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(NativeFormCache entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NativeFormCache entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
