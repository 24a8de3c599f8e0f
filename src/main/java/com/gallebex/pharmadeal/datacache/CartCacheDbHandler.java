/*
 * Gives access to the cart table of the shared pharmadeal database: clearAll deletes its rows, and
 * truncateTable also restarts its id counter.
 */
package com.gallebex.pharmadeal.datacache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Names the "cart" table in the shared database. This class creates no table itself; its onCreate
 * and onUpgrade hand on to ImageCacheDbHandler's, which build the shared tables.
 */
public class CartCacheDbHandler extends SQLiteOpenHelper {

    protected static final String TABLE_CART = "cart";
    protected static final String KEY_ID = "id";
    protected static final String KEY_CART_DRUG = "cart_drug";
    protected static final String KEY_CART_PRESCRIPTION = "cart_prescription";

    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "pharmadeal";

    public CartCacheDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new ImageCacheDbHandler(null).onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cart table is dropped first, then ImageCacheDbHandler.onUpgrade drops and recreates
        // its own set of tables in the same database.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);
        new ImageCacheDbHandler(null).onUpgrade(db, oldVersion, newVersion);
    }

    public void clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM " + TABLE_CART;
        db.execSQL(deleteQuery);

        db.close();
    }

    public int truncateTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        int rows = db.delete(TABLE_CART, null, null);
        // Clearing this SQLITE_SEQUENCE row makes the next AUTOINCREMENT id start at 1 again; the
        // database stays open for the helper to reuse.
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name=" + "'" + TABLE_CART + "'");
        return rows;
    }
}
