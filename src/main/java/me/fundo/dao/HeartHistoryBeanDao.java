/*
 * Maps HeartHistoryBean objects to rows of the Heart_History_Table SQLite table through greenDAO.
 * It uses the same eight-column layout as the Heart_Table DAO, except that column 6 is DAY_SUB.
 * The Properties ordinals, the createTable column order, the bindValues indexes (ordinal plus one)
 * and the readEntity cursor offsets must stay aligned, so any column change has to be made in all
 * of them at once. Rows are keyed by the Long id in _id, and the row id SQLite assigns on insert
 * is written back into the bean.
 */
package me.fundo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import me.fundo.bean.HeartHistoryBean;

/** 
 * DAO for table "Heart_History_Table".
*/
public class HeartHistoryBeanDao extends AbstractDao<HeartHistoryBean, Long> {

    /**
     * Must equal the table name written out in createTable and dropTable; renaming one without the
     * others splits them onto different tables.
     */
    public static final String TABLENAME = "Heart_History_Table";

    /**
     * Properties of entity HeartHistoryBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal, Java type, field name, primary-key flag and SQL column name, in that order; Id
         * is the only key and is stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, String.class, "mid", false, "MID");
        /**
         * Stored as INTEGER 1 or 0 and turned back into a Boolean on read.
         */
        public final static Property Upload = new Property(2, Boolean.class, "upload", false, "UPLOAD");
        public final static Property Content = new Property(3, Integer.class, "content", false, "CONTENT");
        public final static Property Blood_pressure = new Property(4, Integer.class, "blood_pressure", false, "BLOOD_PRESSURE");
        public final static Property Blood_oxygen = new Property(5, Integer.class, "blood_oxygen", false, "BLOOD_OXYGEN");
        public final static Property Day_sub = new Property(6, Integer.class, "day_sub", false, "DAY_SUB");
        public final static Property Bin_time = new Property(7, String.class, "bin_time", false, "BIN_TIME");
    };


    /**
     * A DAO without a session; DaoSession builds this class through the second constructor.
     */
    public HeartHistoryBeanDao(DaoConfig config) {
        super(config);
    }
    
    public HeartHistoryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // A true ifNotExists makes creation a no-op when the table already exists; a false one
        // lets execSQL throw in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'Heart_History_Table' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MID' TEXT NOT NULL ," + // 1: mid
                "'UPLOAD' INTEGER," + // 2: upload
                "'CONTENT' INTEGER," + // 3: content
                "'BLOOD_PRESSURE' INTEGER," + // 4: blood_pressure
                "'BLOOD_OXYGEN' INTEGER," + // 5: blood_oxygen
                "'DAY_SUB' INTEGER," + // 6: day_sub
                "'BIN_TIME' TEXT);"); // 7: bin_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Heart_History_Table'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HeartHistoryBean entity) {
        // Because the compiled statement is reused, clearing it first means each null field
        // skipped below is inserted as NULL, not as a value left over from the previous bean.
        stmt.clearBindings();
 
        // A null id is left unbound, so SQLite assigns the INTEGER PRIMARY KEY itself.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound unconditionally to match the NOT NULL MID column; Android's bindString throws
        // IllegalArgumentException on null, so the insert of a bean without mid stops here.
        stmt.bindString(2, entity.getMid());
 
        Boolean upload = entity.getUpload();
        if (upload != null) {
            // Boolean written as 1 for true and 0 for false; a null upload stays NULL.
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
 
        // day_sub goes to slot 7, the column right after BLOOD_OXYGEN, matching ordinal 6 in
        // Properties.
        Integer day_sub = entity.getDay_sub();
        if (day_sub != null) {
            stmt.bindLong(7, day_sub);
        }
 
        String bin_time = entity.getBin_time();
        if (bin_time != null) {
            stmt.bindString(8, bin_time);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the first column of this entity within the cursor; a NULL _id gives
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HeartHistoryBean readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull so a NULL column stays null instead of a number from
        // getInt or getLong; mid skips the check because of NOT NULL; upload maps any nonzero
        // value to true, so 1 gives true and 0 gives false.
        HeartHistoryBean entity = new HeartHistoryBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // mid
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // upload
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // blood_pressure
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // blood_oxygen
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // day_sub
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // bin_time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HeartHistoryBean entity, int offset) {
        // Fills an existing bean from the current row in the same column order, refreshing that
        // object rather than creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.getString(offset + 1));
        entity.setUpload(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBlood_pressure(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setBlood_oxygen(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDay_sub(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setBin_time(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HeartHistoryBean entity, long rowId) {
        // Stores the row id the insert produced as the bean's id and returns it; for example, an
        // insert that yields row id 12 leaves the bean with id 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HeartHistoryBean entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows the base DAO to update stored rows of this entity.
        return true;
    }
    
}
