/*
 * Maps BraceletFunctionsBean objects to rows of the "Bracelet_Functions_Table" SQLite table for
 * greenDAO's AbstractDao. createTable and dropTable manage the schema. bindValues writes an entity
 * into a prepared statement, and readKey and the two readEntity methods rebuild an entity or its
 * key from a cursor row. Four things share one column order and must change together: the Property
 * ordinals, the CREATE TABLE column list, the bind indices (ordinal + 1) and the cursor offsets
 * (offset + ordinal). Boolean flags are stored as INTEGER 1 or 0, and a null field becomes SQL
 * NULL and reads back as null.
 */
package me.fundo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import me.fundo.bean.BraceletFunctionsBean;

/**
 * DAO for table "Bracelet_Functions_Table".
*/
public class BraceletFunctionsBeanDao extends AbstractDao<BraceletFunctionsBean, Long> {

    /**
     * The same table name is also written out literally in createTable and dropTable, so renaming
     * it means changing all three places.
     */
    public static final String TABLENAME = "Bracelet_Functions_Table";

    /**
     * Properties of entity BraceletFunctionsBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column position, used as the cursor offset in
         * readEntity and, plus one, as the bind index in bindValues; the "true" on Id marks the
         * primary-key column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Update_time = new Property(2, String.class, "update_time", false, "UPDATE_TIME");
        public final static Property Heart = new Property(3, Boolean.class, "heart", false, "HEART");
        public final static Property Auto_heart = new Property(4, Boolean.class, "auto_heart", false, "AUTO_HEART");
        public final static Property Blood_press_oxygen = new Property(5, Boolean.class, "blood_press_oxygen", false, "BLOOD_PRESS_OXYGEN");
        public final static Property Push_sms_content = new Property(6, Boolean.class, "push_sms_content", false, "PUSH_SMS_CONTENT");
        public final static Property Tel_state = new Property(7, Boolean.class, "tel_state", false, "TEL_STATE");
        public final static Property Gesture_control = new Property(8, Boolean.class, "gesture_control", false, "GESTURE_CONTROL");
        public final static Property Sedentary_clock = new Property(9, Boolean.class, "sedentary_clock", false, "SEDENTARY_CLOCK");
        /**
         * The property name keeps its mixed case, while the column it maps to is NO_DISTURB_MODE.
         */
        public final static Property NoDisturb_mode = new Property(10, Boolean.class, "NoDisturb_mode", false, "NO_DISTURB_MODE");
        public final static Property Remote_camera = new Property(11, Boolean.class, "remote_camera", false, "REMOTE_CAMERA");
        public final static Property Weather = new Property(12, Boolean.class, "weather", false, "WEATHER");
        public final static Property Switch_screen = new Property(13, Boolean.class, "switch_screen", false, "SWITCH_SCREEN");
        public final static Property Drink_water = new Property(14, Boolean.class, "drink_water", false, "DRINK_WATER");
        public final static Property Language_setting = new Property(15, Boolean.class, "language_setting", false, "LANGUAGE_SETTING");
        public final static Property Raise_bright = new Property(16, Boolean.class, "raise_bright", false, "RAISE_BRIGHT");
        public final static Property Lost_setting = new Property(17, Boolean.class, "lost_setting", false, "LOST_SETTING");
        public final static Property Alarm_mode = new Property(18, Boolean.class, "alarm_mode", false, "ALARM_MODE");
        public final static Property QR_code = new Property(19, Boolean.class, "QR_code", false, "QR_CODE");
        public final static Property Support_multi = new Property(20, Boolean.class, "support_multi", false, "SUPPORT_MULTI");
        public final static Property Weather_type = new Property(21, Boolean.class, "weather_type", false, "WEATHER_TYPE");
        /**
         * Unlike the Boolean flags, this value is stored and read as a plain number with no 0/1
         * mapping.
         */
        public final static Property Weather_days = new Property(22, Integer.class, "weather_days", false, "WEATHER_DAYS");
    };


    /**
     * Builds a DAO from its table config without a session.
     */
    public BraceletFunctionsBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds a DAO tied to a DaoSession, as DaoSession does for each registered DAO.
     */
    public BraceletFunctionsBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the plain CREATE fails if the table already exists; DaoMaster's
        // onCreate passes false because it only runs on a fresh database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite "_id INTEGER PRIMARY KEY" is an alias for the rowid, so a row inserted with
        // NULL id gets a new id assigned; TYPE is the only NOT NULL column and every flag column
        // is INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "'Bracelet_Functions_Table' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' TEXT NOT NULL ," + // 1: type
                "'UPDATE_TIME' TEXT," + // 2: update_time
                "'HEART' INTEGER," + // 3: heart
                "'AUTO_HEART' INTEGER," + // 4: auto_heart
                "'BLOOD_PRESS_OXYGEN' INTEGER," + // 5: blood_press_oxygen
                "'PUSH_SMS_CONTENT' INTEGER," + // 6: push_sms_content
                "'TEL_STATE' INTEGER," + // 7: tel_state
                "'GESTURE_CONTROL' INTEGER," + // 8: gesture_control
                "'SEDENTARY_CLOCK' INTEGER," + // 9: sedentary_clock
                "'NO_DISTURB_MODE' INTEGER," + // 10: NoDisturb_mode
                "'REMOTE_CAMERA' INTEGER," + // 11: remote_camera
                "'WEATHER' INTEGER," + // 12: weather
                "'SWITCH_SCREEN' INTEGER," + // 13: switch_screen
                "'DRINK_WATER' INTEGER," + // 14: drink_water
                "'LANGUAGE_SETTING' INTEGER," + // 15: language_setting
                "'RAISE_BRIGHT' INTEGER," + // 16: raise_bright
                "'LOST_SETTING' INTEGER," + // 17: lost_setting
                "'ALARM_MODE' INTEGER," + // 18: alarm_mode
                "'QR_CODE' INTEGER," + // 19: QR_code
                "'SUPPORT_MULTI' INTEGER," + // 20: support_multi
                "'WEATHER_TYPE' INTEGER," + // 21: weather_type
                "'WEATHER_DAYS' INTEGER);"); // 22: weather_days
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true adds IF EXISTS so dropping a missing table is not an error; with false the
        // DROP fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Bracelet_Functions_Table'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BraceletFunctionsBean entity) {
        // Null fields are skipped rather than bound, so clearing first makes each skipped
        // parameter NULL; without it a reused statement would keep the previous entity's value for
        // that index.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, letting SQLite pick the row id, which
        // updateKeyAfterInsert then copies back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // type is bound without a null check, so it must be non-null; Android's bindString throws
        // on null, and the column is NOT NULL.
        stmt.bindString(2, entity.getType());
 
        String update_time = entity.getUpdate_time();
        if (update_time != null) {
            stmt.bindString(3, update_time);
        }
 
        // Each flag follows the same pattern: true binds 1, false binds 0, null is left unbound;
        // for example heart = false binds 0 at index 4.
        Boolean heart = entity.getHeart();
        if (heart != null) {
            stmt.bindLong(4, heart ? 1L: 0L);
        }
 
        Boolean auto_heart = entity.getAuto_heart();
        if (auto_heart != null) {
            stmt.bindLong(5, auto_heart ? 1L: 0L);
        }
 
        Boolean blood_press_oxygen = entity.getBlood_press_oxygen();
        if (blood_press_oxygen != null) {
            stmt.bindLong(6, blood_press_oxygen ? 1L: 0L);
        }
 
        Boolean push_sms_content = entity.getPush_sms_content();
        if (push_sms_content != null) {
            stmt.bindLong(7, push_sms_content ? 1L: 0L);
        }
 
        Boolean tel_state = entity.getTel_state();
        if (tel_state != null) {
            stmt.bindLong(8, tel_state ? 1L: 0L);
        }
 
        Boolean gesture_control = entity.getGesture_control();
        if (gesture_control != null) {
            stmt.bindLong(9, gesture_control ? 1L: 0L);
        }
 
        Boolean sedentary_clock = entity.getSedentary_clock();
        if (sedentary_clock != null) {
            stmt.bindLong(10, sedentary_clock ? 1L: 0L);
        }
 
        Boolean NoDisturb_mode = entity.getNoDisturb_mode();
        if (NoDisturb_mode != null) {
            stmt.bindLong(11, NoDisturb_mode ? 1L: 0L);
        }
 
        Boolean remote_camera = entity.getRemote_camera();
        if (remote_camera != null) {
            stmt.bindLong(12, remote_camera ? 1L: 0L);
        }
 
        Boolean weather = entity.getWeather();
        if (weather != null) {
            stmt.bindLong(13, weather ? 1L: 0L);
        }
 
        Boolean switch_screen = entity.getSwitch_screen();
        if (switch_screen != null) {
            stmt.bindLong(14, switch_screen ? 1L: 0L);
        }
 
        Boolean drink_water = entity.getDrink_water();
        if (drink_water != null) {
            stmt.bindLong(15, drink_water ? 1L: 0L);
        }
 
        Boolean language_setting = entity.getLanguage_setting();
        if (language_setting != null) {
            stmt.bindLong(16, language_setting ? 1L: 0L);
        }
 
        Boolean raise_bright = entity.getRaise_bright();
        if (raise_bright != null) {
            stmt.bindLong(17, raise_bright ? 1L: 0L);
        }
 
        Boolean lost_setting = entity.getLost_setting();
        if (lost_setting != null) {
            stmt.bindLong(18, lost_setting ? 1L: 0L);
        }
 
        Boolean alarm_mode = entity.getAlarm_mode();
        if (alarm_mode != null) {
            stmt.bindLong(19, alarm_mode ? 1L: 0L);
        }
 
        Boolean QR_code = entity.getQR_code();
        if (QR_code != null) {
            stmt.bindLong(20, QR_code ? 1L: 0L);
        }
 
        Boolean support_multi = entity.getSupport_multi();
        if (support_multi != null) {
            stmt.bindLong(21, support_multi ? 1L: 0L);
        }
 
        Boolean weather_type = entity.getWeather_type();
        if (weather_type != null) {
            stmt.bindLong(22, weather_type ? 1L: 0L);
        }
 
        // The Integer is unboxed and widened to long, so weather_days = 7 binds 7 at index 23;
        // null leaves index 23 as NULL.
        Integer weather_days = entity.getWeather_days();
        if (weather_days != null) {
            stmt.bindLong(23, weather_days);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of this entity's slice of the row; offset lets that
        // slice start later in a wider cursor. A NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BraceletFunctionsBean readEntity(Cursor cursor, int offset) {
        // Constructor arguments must follow the Property order. A flag reads true for any non-zero
        // stored value and null for SQL NULL, so all three states of each Boolean survive a round
        // trip, e.g. stored 1 gives true and 0 gives false.
        BraceletFunctionsBean entity = new BraceletFunctionsBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // update_time
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // heart
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // auto_heart
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // blood_press_oxygen
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // push_sms_content
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // tel_state
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // gesture_control
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // sedentary_clock
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // NoDisturb_mode
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // remote_camera
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // weather
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // switch_screen
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // drink_water
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // language_setting
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // raise_bright
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // lost_setting
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // alarm_mode
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // QR_code
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // support_multi
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // weather_type
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22) // weather_days
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BraceletFunctionsBean entity, int offset) {
        // Overwrites every field of an existing entity from the row, including setting null where
        // the column is NULL, so no value from the entity's earlier state remains.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getString(offset + 1));
        entity.setUpdate_time(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHeart(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setAuto_heart(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setBlood_press_oxygen(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setPush_sms_content(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setTel_state(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setGesture_control(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setSedentary_clock(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setNoDisturb_mode(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setRemote_camera(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setWeather(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setSwitch_screen(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setDrink_water(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setLanguage_setting(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setRaise_bright(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setLost_setting(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setAlarm_mode(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setQR_code(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setSupport_multi(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setWeather_type(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setWeather_days(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BraceletFunctionsBean entity, long rowId) {
        // Copies the row id SQLite returned for the insert into the entity and returns it as the
        // key, so an entity inserted with a null id ends up carrying its new id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BraceletFunctionsBean entity) {
        // A null entity yields a null key instead of an exception; a non-null entity with no id
        // also yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells greenDAO that entities of this table can be updated in place by
        // their id key.
        return true;
    }
    
}
