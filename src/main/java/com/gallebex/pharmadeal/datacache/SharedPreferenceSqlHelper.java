package com.gallebex.pharmadeal.datacache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallebex.pharmadeal.utils.Utils;

/**
 * Stores shared-preference key/value pairs in the local "pharmadeal" SQLite database.
 */
public class SharedPreferenceSqlHelper extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "sharedprefs";
	public static final String DATABASE_NAME = "pharmadeal";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * and rebuilds every shared table.
	 */
	private static final int DATABASE_VERSION = 3;

	// SharedPreference table columns
	public static final String COLUMN_ID = "KEY_ID";
	public static final String COLUMN_KEY = "KEY";
	public static final String COLUMN_VALUE = "VALUE";

	/**
	 * Projection for key/value reads; the KEY_ID column is left out.
	 */
	public String[] allColumns = { COLUMN_KEY, COLUMN_VALUE };

	// Database creation SQL statement
	public static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "(" + COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_KEY
			+ " text not null, " + COLUMN_VALUE + " text not null);";

	public SharedPreferenceSqlHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		new ImageCacheDbHandler(null).onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Utils.logI("Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		// After any version change, the schema is whatever ImageCacheDbHandler.onCreate builds.
		new ImageCacheDbHandler(null).onUpgrade(db, oldVersion, newVersion);
	}
}
