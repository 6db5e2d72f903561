/*
 * Maps TblCartProducts to the TBL_CART_PRODUCTS SQLite table for greenDAO. createTable and
 * dropTable hold the DDL. Each bindValues writes an entity's fields into a prepared statement in
 * column order, and readKey and the readEntity methods rebuild keys and entities from a cursor
 * starting at a given column. The key is the nullable productId in _id; after an insert greenDAO
 * calls updateKeyAfterInsert so the entity carries the row id SQLite assigned.
 */
package com.raltevan.greendaodb;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TBL_CART_PRODUCTS".
 */
public class TblCartProductsDao extends AbstractDao<TblCartProducts, Long> {

    public static final String TABLENAME = "TBL_CART_PRODUCTS";

    /**
     * Properties of entity TblCartProducts.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's position in statements and cursors, and true
         * marks the primary key; any reordering must also change createTable, both bindValues and
         * both readEntity methods.
         */
        public final static Property ProductId = new Property(0, Long.class, "productId", true, "_id");
        public final static Property ProductName = new Property(1, String.class, "productName", false, "PRODUCT_NAME");
        public final static Property PackingSize = new Property(2, String.class, "packingSize", false, "PACKING_SIZE");
        public final static Property Quantity = new Property(3, int.class, "quantity", false, "QUANTITY");
        public final static Property Mrp = new Property(4, float.class, "mrp", false, "MRP");
        public final static Property TotalAmount = new Property(5, float.class, "totalAmount", false, "TOTAL_AMOUNT");
    }

    /**
     * The session-less constructor; DaoSession uses the one below so the DAO belongs to its
     * session.
     */
    public TblCartProductsDao(DaoConfig config) {
        super(config);
    }

    public TblCartProductsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id" INTEGER PRIMARY KEY makes the column SQLite's rowid, so inserting a null key gets
        // a new id; the text columns allow NULL, and the numeric ones are NOT NULL to match the
        // primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "\"TBL_CART_PRODUCTS\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"PRODUCT_NAME\" TEXT," +
                "\"PACKING_SIZE\" TEXT," +
                "\"QUANTITY\" INTEGER NOT NULL ," +
                "\"MRP\" REAL NOT NULL ," +
                "\"TOTAL_AMOUNT\" REAL NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TBL_CART_PRODUCTS\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TblCartProducts entity) {
        // Statements are reused, so clearing first makes a null field bind as NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();
        Long productId = entity.getProductId();
        if (productId != null) {
            // Statement parameters are 1-based, so parameter 1 is Property ordinal 0, the _id
            // column.
            stmt.bindLong(1, productId);
        }
        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(2, productName);
        }
        String packingSize = entity.getPackingSize();
        if (packingSize != null) {
            stmt.bindString(3, packingSize);
        }
        // The primitives are always bound; the floats widen to double for the REAL columns, so
        // 0.1f is stored as 0.10000000149011612.
        stmt.bindLong(4, entity.getQuantity());
        stmt.bindDouble(5, entity.getMrp());
        stmt.bindDouble(6, entity.getTotalAmount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TblCartProducts entity) {
        stmt.clearBindings();
        Long productId = entity.getProductId();
        if (productId != null) {
            stmt.bindLong(1, productId);
        }
        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(2, productName);
        }
        String packingSize = entity.getPackingSize();
        if (packingSize != null) {
            stmt.bindString(3, packingSize);
        }
        stmt.bindLong(4, entity.getQuantity());
        stmt.bindDouble(5, entity.getMrp());
        stmt.bindDouble(6, entity.getTotalAmount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start later in a wider cursor row; column offset +
        // 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TblCartProducts readEntity(Cursor cursor, int offset) {
        return new TblCartProducts(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getInt(offset + 3),
                cursor.getFloat(offset + 4),
                cursor.getFloat(offset + 5));
    }

    @Override
    public void readEntity(Cursor cursor, TblCartProducts entity, int offset) {
        // Fills an existing instance in place, as greenDAO does when refreshing an entity already
        // held in memory.
        entity.setProductId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPackingSize(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQuantity(cursor.getInt(offset + 3));
        entity.setMrp(cursor.getFloat(offset + 4));
        entity.setTotalAmount(cursor.getFloat(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(TblCartProducts entity, long rowId) {
        // Because _id is the rowid, the rowId that insert returns is the entity's key.
        entity.setProductId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TblCartProducts entity) {
        // Returns null for a null entity, whereas hasKey below needs a non-null entity.
        return entity != null ? entity.getProductId() : null;
    }

    @Override
    public boolean hasKey(TblCartProducts entity) {
        return entity.getProductId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allowing updates lets greenDAO run update and refresh on these entities.
        return true;
    }
}
