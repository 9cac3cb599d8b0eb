package com.telvanex.webview.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "coord_cache".
 */
public class CoordCacheDao extends AbstractDao<CoordCache, String> {

    public static final String TABLENAME = "coord_cache";

    /**
     * Properties of entity CoordCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "id");
        public final static Property Lng = new Property(1, String.class, "lng", false, "lng");
        public final static Property Lat = new Property(2, String.class, "lat", false, "lat");
        public final static Property Time = new Property(3, String.class, "time", false, "time");
    }

    public CoordCacheDao(DaoConfig config) {
        super(config);
    }

    public CoordCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"coord_cache\" (" + //
                "\"id\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"lng\" TEXT ," + // 1: lng
                "\"lat\" TEXT ," + // 2: lat
                "\"time\" TEXT);"); // 3: time
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CoordCache entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String lng = entity.getLng();
        if (lng != null) {
            stmt.bindString(2, lng);
        }

        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(3, lat);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CoordCache entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String lng = entity.getLng();
        if (lng != null) {
            stmt.bindString(2, lng);
        }

        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(3, lat);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CoordCache readEntity(Cursor cursor, int offset) {
        CoordCache entity = new CoordCache( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // lng
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lat
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CoordCache entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLng(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLat(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(CoordCache entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(CoordCache entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CoordCache entity) {
        return entity.getId() != null;
    }

    /**
     * The key is a UUID the caller sets before the first save, so a set key does not mean the row
     * exists yet: save inserts the row, or replaces the one with the same key.
     */
    @Override
    public void save(CoordCache entity) {
        insertOrReplace(entity);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
