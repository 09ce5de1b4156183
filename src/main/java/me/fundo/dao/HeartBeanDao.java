/*
 * Maps HeartBean objects to rows of the Heart_Table SQLite table through greenDAO. The Properties
 * ordinals, the column order in createTable, the bind indexes in bindValues (ordinal plus one) and
 * the cursor offsets in both readEntity methods follow the same eight-column order. A column that
 * is added or moved must therefore change in all four places together. The key is the Long id
 * stored in the _id INTEGER PRIMARY KEY column. On an insert with no id, SQLite picks the row id
 * and updateKeyAfterInsert copies it back into the bean.
 */
package me.fundo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import me.fundo.bean.HeartBean;

/** 
 * DAO for table "Heart_Table".
*/
public class HeartBeanDao extends AbstractDao<HeartBean, Long> {

    /**
     * Holds the same name that createTable and dropTable spell out literally, so a rename must
     * change all three.
     */
    public static final String TABLENAME = "Heart_Table";

    /**
     * Properties of entity HeartBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position, the boolean marks the primary key and the
         * last argument is the SQL column name; only Id is a key, and it maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, String.class, "mid", false, "MID");
        /**
         * Upload is a Boolean in Java but an INTEGER column holding 1 or 0, converted in
         * bindValues and readEntity.
         */
        public final static Property Upload = new Property(2, Boolean.class, "upload", false, "UPLOAD");
        public final static Property Content = new Property(3, Integer.class, "content", false, "CONTENT");
        public final static Property Blood_pressure = new Property(4, Integer.class, "blood_pressure", false, "BLOOD_PRESSURE");
        public final static Property Blood_oxygen = new Property(5, Integer.class, "blood_oxygen", false, "BLOOD_OXYGEN");
        public final static Property Time_sub = new Property(6, Integer.class, "time_sub", false, "TIME_SUB");
        public final static Property Bin_time = new Property(7, String.class, "bin_time", false, "BIN_TIME");
    };


    /**
     * Builds a DAO with no session; DaoSession uses the second constructor instead.
     */
    public HeartBeanDao(DaoConfig config) {
        super(config);
    }
    
    public HeartBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table exists; with false, an existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'Heart_Table' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MID' TEXT NOT NULL ," + // 1: mid
                "'UPLOAD' INTEGER," + // 2: upload
                "'CONTENT' INTEGER," + // 3: content
                "'BLOOD_PRESSURE' INTEGER," + // 4: blood_pressure
                "'BLOOD_OXYGEN' INTEGER," + // 5: blood_oxygen
                "'TIME_SUB' INTEGER," + // 6: time_sub
                "'BIN_TIME' TEXT);"); // 7: bin_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a missing table does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Heart_Table'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HeartBean entity) {
        // The statement is reused across inserts, so clearing first makes every slot skipped below
        // bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves slot 1 unbound, so the INTEGER PRIMARY KEY column receives a row id
        // chosen by SQLite.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Mid is bound without a null check, to match the NOT NULL column; on Android, bindString
        // with a null value throws IllegalArgumentException, so a bean with no mid fails here.
        stmt.bindString(2, entity.getMid());
 
        Boolean upload = entity.getUpload();
        if (upload != null) {
            // true is stored as 1 and false as 0; null leaves the column NULL.
            stmt.bindLong(3, upload ? 1L: 0L);
        }
 
        Integer content = entity.getContent();
        if (content != null) {
            stmt.bindLong(4, content);
        }
 
        Integer blood_pressure = entity.getBlood_pressure();
        if (blood_pressure != null) {
            stmt.bindLong(5, blood_pressure);
        }
 
        Integer blood_oxygen = entity.getBlood_oxygen();
        if (blood_oxygen != null) {
            stmt.bindLong(6, blood_oxygen);
        }
 
        Integer time_sub = entity.getTime_sub();
        if (time_sub != null) {
            stmt.bindLong(7, time_sub);
        }
 
        String bin_time = entity.getBin_time();
        if (bin_time != null) {
            stmt.bindString(8, bin_time);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this table's first column, so the key is read at offset +
        // 0; a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HeartBean readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, so NULL comes back as null rather
        // than a number from getInt or getLong; mid is read directly because its column is NOT
        // NULL; upload is true for any nonzero stored value, so 1 gives true and 0 gives false.
        HeartBean entity = new HeartBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // mid
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // upload
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // blood_pressure
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // blood_oxygen
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // time_sub
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // bin_time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HeartBean entity, int offset) {
        // Uses the same column order as the constructor-based read but writes into an existing
        // bean, so the caller's object is refreshed in place rather than replaced.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.getString(offset + 1));
        entity.setUpload(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBlood_pressure(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setBlood_oxygen(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTime_sub(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setBin_time(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HeartBean entity, long rowId) {
        // Copies the row id from the insert into the bean and returns it as the key; for example,
        // if the insert yields row id 5, the bean's id becomes 5 and 5 is returned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HeartBean entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base DAO run update calls for this entity.
        return true;
    }
    
}
