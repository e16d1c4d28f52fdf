/*
 * Maps Paramter entities to the PARAMTER SQLite table through greenDAO. The static Properties
 * describe the four columns and their ordinals, createTable and dropTable manage the schema,
 * bindValues writes an entity's fields into an insert or update statement, and the two readEntity
 * methods rebuild entities from a cursor row. Column order is shared by the DDL, the bind indexes
 * (ordinal plus one) and the cursor offsets, so all three must change together. Dates are kept as
 * epoch milliseconds in INTEGER columns, and the row id from an insert is written back into the
 * entity.
 */
package com.fennoto.newlock.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ParamterDao extends AbstractDao<Paramter, Long> {

    /**
     * Must match the quoted table name used in the create and drop SQL below.
     */
    public static final String TABLENAME = "PARAMTER";

    /**
     * Properties of entity Paramter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key on the _id column; each ordinal is also the cursor offset
         * that readKey and readEntity add to their offset argument.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Serveraddress = new Property(1, String.class, "serveraddress", false, "SERVERADDRESS");
        public final static Property CreateAt = new Property(2, java.util.Date.class, "createAt", false, "CREATE_AT");
        public final static Property UpdateAt = new Property(3, java.util.Date.class, "updateAt", false, "UPDATE_AT");
    }


    public ParamterDao(DaoConfig config) {
        super(config);
    }
    
    public ParamterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists, instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id lets SQLite assign a fresh key when an entity is inserted with a
        // null id.
        db.execSQL("CREATE TABLE " + constraint + "\"PARAMTER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SERVERADDRESS\" TEXT," + // 1: serveraddress
                "\"CREATE_AT\" INTEGER," + // 2: createAt
                "\"UPDATE_AT\" INTEGER);"); // 3: updateAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PARAMTER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Paramter entity) {
        // Clearing first keeps a reused statement from carrying the previous entity's values; a
        // field that is null here stays unbound, which SQLite stores as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so column ordinal 0 goes to index 1.
            stmt.bindLong(1, id);
        }
 
        String serveraddress = entity.getServeraddress();
        if (serveraddress != null) {
            stmt.bindString(2, serveraddress);
        }
 
        java.util.Date createAt = entity.getCreateAt();
        if (createAt != null) {
            // A Date is stored as milliseconds since the epoch, e.g. a Date whose getTime() is
            // 1000 is written as 1000 and later read back as new Date(1000).
            stmt.bindLong(3, createAt.getTime());
        }
 
        java.util.Date updateAt = entity.getUpdateAt();
        if (updateAt != null) {
            stmt.bindLong(4, updateAt.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Paramter entity) {
        // Same binding as the DatabaseStatement overload, for the Android SQLiteStatement path;
        // the two must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String serveraddress = entity.getServeraddress();
        if (serveraddress != null) {
            stmt.bindString(2, serveraddress);
        }
 
        java.util.Date createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(3, createAt.getTime());
        }
 
        java.util.Date updateAt = entity.getUpdateAt();
        if (updateAt != null) {
            stmt.bindLong(4, updateAt.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key sits at offset
        // + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Paramter readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first so a NULL column becomes a null field rather
        // than a value produced by the getter.
        Paramter entity = new Paramter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serveraddress
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // createAt
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // updateAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Paramter entity, int offset) {
        // Refills an existing entity in place, using the same column order as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServeraddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateAt(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setUpdateAt(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Paramter entity, long rowId) {
        // Writing the SQLite row id back into the entity lets later updates and deletes by key
        // find the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Paramter entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Paramter entity) {
        // Unlike getKey, this reads entity directly, so the argument must be non-null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows of this table.
        return true;
    }
    
}
