/*
 * Maps Signalhistory entities to rows of the SQLite table SIGNALHISTORY through greenDAO's
 * AbstractDao, which drives inserts, updates, loads and queries by calling the hooks overridden
 * here. Properties gives each column an ordinal, a Java type and a column name. That ordinal has
 * to match three other places: the column order in createTable, the statement index in bindValues
 * (ordinal + 1) and the cursor position in both readEntity overloads (offset + ordinal). The Long
 * key is the _id column, and after an insert the new row id is written back into the entity.
 * Booleans are stored as 0/1 integers and dates as epoch milliseconds.
 */
package com.veldato.signals.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table SIGNALHISTORY.
*/
public class SignalhistoryDao extends AbstractDao<Signalhistory, Long> {

    /**
     * Must stay equal to the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "SIGNALHISTORY";

    /**
     * Properties of entity Signalhistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position, and the true flag marks the primary key,
         * which is stored in the column "_id" rather than "ID".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mcc = new Property(1, Integer.class, "mcc", false, "MCC");
        public final static Property Mnc = new Property(2, Integer.class, "mnc", false, "MNC");
        public final static Property Lac = new Property(3, Integer.class, "lac", false, "LAC");
        public final static Property Cid = new Property(4, Integer.class, "cid", false, "CID");
        public final static Property Psc = new Property(5, Integer.class, "psc", false, "PSC");
        public final static Property Dbm = new Property(6, Integer.class, "dbm", false, "DBM");
        public final static Property Latitud = new Property(7, Double.class, "latitud", false, "LATITUD");
        public final static Property Longitud = new Property(8, Double.class, "longitud", false, "LONGITUD");
        public final static Property Roaming = new Property(9, Boolean.class, "roaming", false, "ROAMING");
        public final static Property Accuracy = new Property(10, Float.class, "accuracy", false, "ACCURACY");
        /**
         * Declared as Date, but stored in an INTEGER column as milliseconds from getTime().
         */
        public final static Property Datetime = new Property(11, java.util.Date.class, "datetime", false, "DATETIME");
    };


    public SignalhistoryDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This variant also hands the DaoSession to the base class, so the DAO can reach the session
     * that created it.
     */
    public SignalhistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, the statement succeeds on a database that already has the table
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must follow the Properties ordinals, because readEntity reads by position
        // only; declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid, so a row inserted
        // without an id gets one generated.
        db.execSQL("CREATE TABLE " + constraint + "'SIGNALHISTORY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MCC' INTEGER," + // 1: mcc
                "'MNC' INTEGER," + // 2: mnc
                "'LAC' INTEGER," + // 3: lac
                "'CID' INTEGER," + // 4: cid
                "'PSC' INTEGER," + // 5: psc
                "'DBM' INTEGER," + // 6: dbm
                "'LATITUD' REAL," + // 7: latitud
                "'LONGITUD' REAL," + // 8: longitud
                "'ROAMING' INTEGER," + // 9: roaming
                "'ACCURACY' REAL," + // 10: accuracy
                "'DATETIME' INTEGER);"); // 11: datetime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists set, dropping a table that is not there does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SIGNALHISTORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Signalhistory entity) {
        // A statement may be reused across entities, so bindings are cleared first; any field
        // skipped below for being null is then bound as SQL NULL rather than keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so each index is the property ordinal plus one;
            // leaving id unbound lets SQLite assign the row id.
            stmt.bindLong(1, id);
        }
 
        Integer mcc = entity.getMcc();
        if (mcc != null) {
            stmt.bindLong(2, mcc);
        }
 
        Integer mnc = entity.getMnc();
        if (mnc != null) {
            stmt.bindLong(3, mnc);
        }
 
        Integer lac = entity.getLac();
        if (lac != null) {
            stmt.bindLong(4, lac);
        }
 
        Integer cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(5, cid);
        }
 
        Integer psc = entity.getPsc();
        if (psc != null) {
            stmt.bindLong(6, psc);
        }
 
        Integer dbm = entity.getDbm();
        if (dbm != null) {
            stmt.bindLong(7, dbm);
        }
 
        Double latitud = entity.getLatitud();
        if (latitud != null) {
            stmt.bindDouble(8, latitud);
        }
 
        Double longitud = entity.getLongitud();
        if (longitud != null) {
            stmt.bindDouble(9, longitud);
        }
 
        Boolean roaming = entity.getRoaming();
        if (roaming != null) {
            // true is stored as 1 and false as 0, and readEntity turns any non-zero value back
            // into true.
            stmt.bindLong(10, roaming ? 1L: 0L);
        }
 
        Float accuracy = entity.getAccuracy();
        if (accuracy != null) {
            // The float is widened to double for binding, and the REAL column holds it at that
            // precision.
            stmt.bindDouble(11, accuracy);
        }
 
        java.util.Date datetime = entity.getDatetime();
        if (datetime != null) {
            // Stored as epoch milliseconds, which readEntity passes back into new Date(long).
            stmt.bindLong(12, datetime.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code works when
        // they follow other columns in a wider result.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Signalhistory readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so an SQL NULL becomes a null wrapper instead
        // of the 0 that getInt or getLong would return.
        Signalhistory entity = new Signalhistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // mcc
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // mnc
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // lac
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // cid
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // psc
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // dbm
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // latitud
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // longitud
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // roaming
            cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // accuracy
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)) // datetime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Signalhistory entity, int offset) {
        // Fills an existing entity in place using the same column mapping as the constructor-based
        // overload above, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMcc(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMnc(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLac(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCid(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPsc(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDbm(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setLatitud(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setLongitud(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        // Any non-zero stored value reads back as true, e.g. 1 becomes true and 0 becomes false.
        entity.setRoaming(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setAccuracy(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setDatetime(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Signalhistory entity, long rowId) {
        // The row id SQLite returns for the insert is copied into the entity; for example,
        // inserting with a null id that gets rowId 7 leaves the entity's id at 7 and returns 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Signalhistory entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run updates for this entity type.
        return true;
    }
    
}
