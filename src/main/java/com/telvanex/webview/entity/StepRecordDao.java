package com.telvanex.webview.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "step_record".
 */
public class StepRecordDao extends AbstractDao<StepRecord, String> {

    public static final String TABLENAME = "step_record";

    /**
     * Properties of entity StepRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "id");
        public final static Property StepCount = new Property(1, Integer.class, "stepCount", false, "step_count");
        public final static Property Time = new Property(2, String.class, "time", false, "time");
    }

    public StepRecordDao(DaoConfig config) {
        super(config);
    }

    public StepRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"step_record\" (" + //
                "\"id\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"step_count\" INTEGER ," + // 1: stepCount
                "\"time\" TEXT);"); // 2: time
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StepRecord entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        Integer stepCount = entity.getStepCount();
        if (stepCount != null) {
            stmt.bindLong(2, stepCount);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(3, time);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StepRecord entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        Integer stepCount = entity.getStepCount();
        if (stepCount != null) {
            stmt.bindLong(2, stepCount);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(3, time);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public StepRecord readEntity(Cursor cursor, int offset) {
        StepRecord entity = new StepRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // stepCount
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StepRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setStepCount(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(StepRecord entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(StepRecord entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StepRecord entity) {
        return entity.getId() != null;
    }

    /**
     * The key is a UUID the caller sets before the first save, so a set key does not mean the row
     * exists yet: save inserts the row, or replaces the one with the same key.
     */
    @Override
    public void save(StepRecord entity) {
        insertOrReplace(entity);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
