/*
 * Keeps string settings as key/value rows in the table and database that SharedPreferenceSqlHelper
 * supplies. Each method asks the helper for a database, runs one query or write, and closes the
 * helper before returning. So no connection outlives a call, and the methods may be called in any
 * order.
 */
package com.gallebex.pharmadeal.datacache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's settings as key/value rows of the "sharedprefs" table. Each call opens and closes the
 * database.
 */
public class SharedPreferenceDataSource {

	/**
	 * Shared selection for all four methods; the key goes in as a bound argument, so quotes in a
	 * key need no escaping.
	 */
	private static final String WHERE_KEY = SharedPreferenceSqlHelper.COLUMN_KEY + " = ?";

	private SharedPreferenceSqlHelper dbHelper;

	public SharedPreferenceDataSource(Context context) {
		dbHelper = new SharedPreferenceSqlHelper(context);
	}

	/**
	 * Returns the stored value, or "" when the key is absent.
	 */
	public String getValue(String key) {
		// Because an absent key reads as empty, a key stored with an empty value looks the same
		// here; exists tells the two cases apart.
		String value = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(SharedPreferenceSqlHelper.TABLE_NAME, dbHelper.allColumns, WHERE_KEY,
				new String[] { key }, null, null, null);
		if (cursor.moveToFirst()) {
			value = cursor.getString(cursor.getColumnIndex(SharedPreferenceSqlHelper.COLUMN_VALUE));
		}
		cursor.close();
		dbHelper.close();
		return value;
	}

	/**
	 * Replaces the key's value, or adds the key when it is absent.
	 */
	public void set(String key, String value) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SharedPreferenceSqlHelper.COLUMN_KEY, key);
		values.put(SharedPreferenceSqlHelper.COLUMN_VALUE, value);
		// update returns the number of changed rows; 0 means no row had the key, so the same
		// values are inserted instead. This keeps one row per key as long as every write goes
		// through this method.
		if (db.update(SharedPreferenceSqlHelper.TABLE_NAME, values, WHERE_KEY, new String[] { key }) == 0) {
			db.insert(SharedPreferenceSqlHelper.TABLE_NAME, null, values);
		}
		dbHelper.close();
	}

	/**
	 * Returns the key's row id, or -1 when the key is absent.
	 */
	public long exists(String key) {
		long id = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(SharedPreferenceSqlHelper.TABLE_NAME,
				new String[] { SharedPreferenceSqlHelper.COLUMN_ID }, WHERE_KEY, new String[] { key }, null, null,
				null);
		if (cursor.moveToFirst()) {
			// Index 0 is COLUMN_ID, the only column requested.
			id = cursor.getLong(0);
		}
		cursor.close();
		dbHelper.close();
		return id;
	}

	public void delete(String key) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(SharedPreferenceSqlHelper.TABLE_NAME, WHERE_KEY, new String[] { key });
		dbHelper.close();
	}
}
