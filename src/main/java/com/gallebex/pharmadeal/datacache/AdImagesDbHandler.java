/*
 * Stores the list of ads (image URL, detail URL, valid-from and valid-till times) in one table of
 * the shared pharmadeal database and reads it back as AdUrl objects. Writes go through cacheAds,
 * which empties the table with truncateTable before inserting the new list, so each call replaces
 * what was there rather than adding to it. getAllAds returns whatever rows the table holds. Schema
 * creation and upgrade are passed on to ImageCacheDbHandler, which builds all its tables of this
 * database at once.
 */
package com.gallebex.pharmadeal.datacache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallebex.pharmadeal.response.data.AdUrl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps the ad list in the "ads" table of the shared "pharmadeal" database. The table comes from
 * ImageCacheDbHandler.onCreate, which this onCreate and onUpgrade hand on to.
 */
public class AdImagesDbHandler extends SQLiteOpenHelper {

    /**
     * These names are protected so ImageCacheDbHandler can build and drop the same table from
     * them; renaming one here changes the schema it creates.
     */
    protected static final String TABLE_ADS = "ads";
    protected static final String KEY_ID = "id";
    protected static final String KEY_IMAGE_URL = "image_url";
    protected static final String KEY_DETAIL_URL = "detail_url";
    protected static final String KEY_FROM_TIME_STAMP = "valid_from";
    protected static final String KEY_TILL_TIME_STAMP = "valid_till";
    public String[] allColumns =
            {KEY_ID, KEY_IMAGE_URL
                    , KEY_DETAIL_URL, KEY_FROM_TIME_STAMP, KEY_TILL_TIME_STAMP
            };
    public static final String DATABASE_CREATE =
            "create table " + TABLE_ADS
            + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_IMAGE_URL + " text not null, "
            + KEY_DETAIL_URL + " text not null, "
            + KEY_FROM_TIME_STAMP + " text not null, "
            + KEY_TILL_TIME_STAMP + " text not null);";
    /**
     * Must equal the version in the other pharmadeal handlers, since they all open the same file
     * and a lower version than the file holds makes SQLiteOpenHelper refuse to open it by default.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "pharmadeal";

    public AdImagesDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

     public void onCreate(SQLiteDatabase db) {
        // The helper built here only runs its schema code on db and never opens a database itself,
        // so it needs no context.
        new ImageCacheDbHandler(null).onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping ads first does no harm: ImageCacheDbHandler.onUpgrade drops it again with IF
        // EXISTS before recreating its tables, and all cached rows are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADS);
        new ImageCacheDbHandler(null).onUpgrade(db, oldVersion, newVersion);
    }

    public void clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM " + TABLE_ADS;
        db.execSQL(deleteQuery);

        db.close();
    }

    public int truncateTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        int rows = db.delete(TABLE_ADS, null, null);
        // Removing the sequence row restarts AUTOINCREMENT ids, so after rows 1 to 3 are cleared
        // the next insert gets id 1. The database stays open, and the next getWritableDatabase in
        // cacheAds reuses it.
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name=" + "'" + TABLE_ADS + "'");
        return rows;
    }

    /**
     * Replaces the whole ad list. Old rows and the id sequence are cleared first, then all new
     * rows go in one transaction. A null date throws at getTime; the transaction is then rolled
     * back and the database closed all the same.
     */
    public void cacheAds(List<AdUrl> data) {
        truncateTable();
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (AdUrl o : data) {
                ContentValues values = new ContentValues();
                values.put(KEY_IMAGE_URL, o.getUrl());
                values.put(KEY_DETAIL_URL, o.getActionUrl());
                // Times go in as epoch milliseconds; the column is declared text, so SQLite keeps
                // the digits as text and getAllAds reads them back with getLong.
                values.put(KEY_FROM_TIME_STAMP, o.getValidFrom().getTime());
                values.put(KEY_TILL_TIME_STAMP, o.getValidTill().getTime());
                db.insert(TABLE_ADS, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public ArrayList<AdUrl> getAllAds() {
        ArrayList<AdUrl> ads = new ArrayList<AdUrl>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_ADS;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            // Indexes are looked up once; an empty table skips this block and an empty list is
            // returned.
            int imageUrlIndex = cursor.getColumnIndex(KEY_IMAGE_URL);
            int detailUrlIndex = cursor.getColumnIndex(KEY_DETAIL_URL);
            int validFromIndex = cursor.getColumnIndex(KEY_FROM_TIME_STAMP);
            int validTillIndex = cursor.getColumnIndex(KEY_TILL_TIME_STAMP);
            do {
                AdUrl ad = new AdUrl();
                ad.setUrl(cursor.getString(imageUrlIndex));
                ad.setActionUrl(cursor.getString(detailUrlIndex));
                long timeStamp = cursor.getLong(validFromIndex);
                ad.setValidFrom(new Date(timeStamp));
                timeStamp = cursor.getLong(validTillIndex);
                ad.setValidTill(new Date(timeStamp));
                ads.add(ad);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ads;
    }
}
