/*
 * Owns the schema of the shared pharmadeal database and the images table in it. onCreate builds
 * the drugs, images, sharedprefs, Message_table and ads tables, and the drug, ad and cart handlers
 * pass their onCreate and onUpgrade here, so whichever helper opens the file first sets up these
 * tables. The images table maps a file name to a stored string: insert adds a row, getImagePath
 * looks one up by name, and getAllImages lists them all.
 */
package com.gallebex.pharmadeal.datacache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallebex.pharmadeal.data.Image;

import java.util.ArrayList;

public class ImageCacheDbHandler extends SQLiteOpenHelper {

	protected static final String TABLE_IMAGES = "images";
	protected static final String KEY_ID = "id";
	protected static final String KEY_IMAGE_FILE_NAME = "image_filename";
	protected static final String KEY_IMG_PATH = "image_path";

	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "pharmadeal";

	public ImageCacheDbHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


    // Creates every table of the shared database; the other handlers' onCreate call this one.
    @Override
	public void onCreate(SQLiteDatabase db) {

		String CREATE_TABLE_DRUGS = "CREATE TABLE drugs" + "("
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "drug_id" + " INTEGER, "
				+ "drug_name" + " TEXT " + " )";
		db.execSQL(CREATE_TABLE_DRUGS);
		// There is no UNIQUE constraint on image_filename, so inserting the same name twice adds a
		// second row rather than replacing the first.
		String CREATE_TABLE_IMAGES = "CREATE TABLE images" + "("
	            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	            + KEY_IMAGE_FILE_NAME + " TEXT, "
	            + KEY_IMG_PATH + " TEXT " + " )";
		db.execSQL(CREATE_TABLE_IMAGES);
        // The column names here are the literal KEY_ID, KEY and VALUE, not this class's Java
        // constants.
        String CREATE_TABLE_SHARED_PREFS = "create table sharedprefs"
                + "(KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "KEY text not null, "
				+ "VALUE text not null" +
				");";
		db.execSQL(CREATE_TABLE_SHARED_PREFS);
		// The type name LONG contains none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB, so
		// SQLite gives TIME numeric affinity.
		String CREATE_TABLE_MESSAGES = "create table Message_table("
				+ "MESSAGE_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
				"MESSAGE text not null," +
				"READ INTEGER," +
				"TIME LONG " +
				");";

		db.execSQL(CREATE_TABLE_MESSAGES);
		// Built from AdImagesDbHandler's constants, so the ads column names match what that
		// handler reads and writes.
		String CREATE_TABLE_ADS = "create table " + AdImagesDbHandler.TABLE_ADS
				+ "(" + AdImagesDbHandler.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ AdImagesDbHandler.KEY_IMAGE_URL + " text not null, "
				+ AdImagesDbHandler.KEY_DETAIL_URL + " text not null, "
				+ AdImagesDbHandler.KEY_FROM_TIME_STAMP + " text not null, "
				+ AdImagesDbHandler.KEY_TILL_TIME_STAMP + " text not null);";

		db.execSQL(CREATE_TABLE_ADS);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS drugs");
		db.execSQL("DROP TABLE IF EXISTS images");
        db.execSQL("DROP TABLE IF EXISTS sharedprefs");
		db.execSQL("DROP TABLE IF EXISTS Message_table");
		db.execSQL("DROP TABLE IF EXISTS " + AdImagesDbHandler.TABLE_ADS);
		// Recreating must follow the drops, because these CREATE TABLE statements have no IF NOT
		// EXISTS and fail on an existing table. Every row in all five tables is lost on upgrade.
		onCreate(db);
	}

	public void clearAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		String deleteQuery = "DELETE FROM " + TABLE_IMAGES;
		db.execSQL(deleteQuery);

		db.close();
	}

	public int truncateTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		int rows = db.delete(TABLE_IMAGES, null, null);
		db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name=" + "'" + TABLE_IMAGES + "'");
		return rows;
	}

	/**
	 * Returns the new row id, or -1 if SQLite rejected the row.
	 */
	public long insert(String fileName, String imagePath){
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(KEY_IMAGE_FILE_NAME, fileName);
		values.put(KEY_IMG_PATH, imagePath);

		// Inserting Row
		long retVal = db.insert(TABLE_IMAGES, null, values);

		db.close();
		return retVal;
	}

    public String getImagePath(String fileName)
    {
        String selectQuery = "SELECT  * " +
                " FROM " + TABLE_IMAGES
                +" WHERE "
                + KEY_IMAGE_FILE_NAME + " = ?";
        String img = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null fileName into the text "null", so the lookup then matches
        // only rows stored under that literal name.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(fileName)});
        // Only the first row the cursor yields is used. With duplicate file names the query does
        // not fix which row comes first, and no match leaves img null.
        if(cursor.moveToFirst())
        {
            img = cursor.getString(cursor.getColumnIndex(KEY_IMG_PATH));
        }
        cursor.close();
        db.close();
        return img;
    }

    public ArrayList<Image> getAllImages() {
        ArrayList<Image> images = new ArrayList<Image>();
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM " + TABLE_IMAGES;
            Cursor cursor = db.rawQuery(selectQuery, null);
            // An empty table skips the loop, and an empty list is returned.
            if (cursor.moveToFirst()) {
                int filnameindex = cursor.getColumnIndex(KEY_IMAGE_FILE_NAME);
                int imagepathindex = cursor.getColumnIndex(KEY_IMG_PATH);
                do {
                    Image image = new Image();
                    image.setFileName(cursor.getString(filnameindex));
                    image.setImagePath(cursor.getString(imagepathindex));
                    images.add(image);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        return images;
    }
}
