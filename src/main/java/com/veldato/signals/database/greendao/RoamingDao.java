/*
 * Maps Roaming entities to rows of the ROAMING table through greenDAO's AbstractDao, with a Long
 * primary key. createTable and dropTable are called by DaoMaster to manage the schema. The base
 * class uses bindValues and updateKeyAfterInsert on writes, and readKey and the two readEntity
 * methods on reads. The Boolean roaming field is stored in an INTEGER column as 1 or 0. Properties
 * ordinals, SQL column order, bind indices and cursor offsets must all stay in the same order.
 */
package com.veldato.signals.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ROAMING".
*/
public class RoamingDao extends AbstractDao<Roaming, Long> {

    /**
     * Both createTable and dropTable repeat this name as a literal instead of reading the
     * constant.
     */
    public static final String TABLENAME = "ROAMING";

    /**
     * Properties of entity Roaming.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal equals the cursor offset in readEntity and is one less than the bind index
         * in bindValues, so Lac has ordinal 5, binds at 6 and is read at offset plus 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Latitud = new Property(1, Double.class, "latitud", false, "LATITUD");
        public final static Property Longitud = new Property(2, Double.class, "longitud", false, "LONGITUD");
        /**
         * Declared Boolean here, but the ROAMING column is INTEGER; bindValues and readEntity
         * convert between the two.
         */
        public final static Property Roaming = new Property(3, Boolean.class, "roaming", false, "ROAMING");
        public final static Property Cid = new Property(4, Integer.class, "cid", false, "CID");
        public final static Property Lac = new Property(5, Integer.class, "lac", false, "LAC");
        public final static Property Date = new Property(6, Long.class, "date", false, "DATE");
        public final static Property Datestring = new Property(7, String.class, "datestring", false, "DATESTRING");
    }


    /**
     * Builds the DAO without a DaoSession.
     */
    public RoamingDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession calls this with its cloned config, which carries the session's identity scope.
     */
    public RoamingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL throws if ROAMING already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order must match the Properties ordinals; _id as INTEGER PRIMARY KEY is the
        // rowid alias, so a NULL id on insert gets a new key.
        db.execSQL("CREATE TABLE " + constraint + "'ROAMING' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LATITUD' REAL," + // 1: latitud
                "'LONGITUD' REAL," + // 2: longitud
                "'ROAMING' INTEGER," + // 3: roaming
                "'CID' INTEGER," + // 4: cid
                "'LAC' INTEGER," + // 5: lac
                "'DATE' INTEGER," + // 6: date
                "'DATESTRING' TEXT);"); // 7: datestring
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ROAMING'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Roaming entity) {
        // Clears values left from a previous entity on the reused statement, so each null field
        // skipped below is stored as SQL NULL.
        stmt.clearBindings();
 
        // A null id stays unbound, letting SQLite pick the rowid that updateKeyAfterInsert copies
        // back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Double latitud = entity.getLatitud();
        if (latitud != null) {
            stmt.bindDouble(2, latitud);
        }
 
        Double longitud = entity.getLongitud();
        if (longitud != null) {
            stmt.bindDouble(3, longitud);
        }
 
        Boolean roaming = entity.getRoaming();
        if (roaming != null) {
            // true is stored as 1 and false as 0, while null stays NULL, so the column holds three
            // states.
            stmt.bindLong(4, roaming ? 1L: 0L);
        }
 
        Integer cid = entity.getCid();
        if (cid != null) {
            // Integer fields are widened to long, since SQLiteStatement binds only long integers.
            stmt.bindLong(5, cid);
        }
 
        Integer lac = entity.getLac();
        if (lac != null) {
            stmt.bindLong(6, lac);
        }
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(7, date);
        }
 
        String datestring = entity.getDatestring();
        if (datestring != null) {
            stmt.bindString(8, datestring);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key at the given offset, giving null for a NULL _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Roaming readEntity(Cursor cursor, int offset) {
        // Each field comes from offset plus its ordinal; for example, with offset 0 the date is
        // read from column 6.
        Roaming entity = new Roaming(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // latitud
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // longitud
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // roaming
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // cid
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // lac
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // date
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // datestring
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Roaming entity, int offset) {
        // Writes every field of the existing object, setting null where a column is NULL, so no
        // earlier value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLatitud(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setLongitud(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        // Uses the same nonzero-is-true rule as the constructor path so that both readers agree.
        entity.setRoaming(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setCid(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setLac(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDate(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setDatestring(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Roaming entity, long rowId) {
        // Stores the row id returned by the insert in the entity, so that updates and deletes can
        // later find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Roaming entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update rows of this entity in place.
        return true;
    }
    
}
