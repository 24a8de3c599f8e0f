/*
 * Keeps the downloaded drug list (drug id and name) in the drugs table of the shared pharmadeal
 * database. cacheDrugs replaces the table's contents with a new list in one transaction, and
 * getAllDrugs reads every row back as NewDrugDetail objects. Table creation and upgrades are
 * passed on to ImageCacheDbHandler, which builds the drugs table together with the others.
 */
package com.gallebex.pharmadeal.datacache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallebex.pharmadeal.data.DrugCache;
import com.gallebex.pharmadeal.response.data.NewDrugDetail;
import com.gallebex.pharmadeal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FullCacheDbHandler extends SQLiteOpenHelper {

    protected static final String TABLE_DRUGS = "drugs";
    protected static final String KEY_ID = "id";
    protected static final String KEY_DRUG_ID = "drug_id";
    protected static final String KEY_DRUG_NAME = "drug_name";

    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Database Name
    private static final String DATABASE_NAME = "pharmadeal";

    public FullCacheDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        new ImageCacheDbHandler(null).onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS matters because ImageCacheDbHandler.onUpgrade drops drugs again before it
        // recreates its tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DRUGS);
        new ImageCacheDbHandler(null).onUpgrade(db, oldVersion, newVersion);
    }

    public void clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM " + TABLE_DRUGS;
        db.execSQL(deleteQuery);

        db.close();
    }

    public int truncateTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        int rows = db.delete(TABLE_DRUGS, null, null);
        // Deleting the sequence row makes ids restart at 1 after the truncate; cacheDrugs then
        // reuses the database left open here.
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name=" + "'" + TABLE_DRUGS + "'");
        return rows;
    }

    public int cacheDrugs(List<DrugCache> data) {
        Utils.logD("****** Entering population of Full Cache Table : ");
        // A list that Utils.isValidArrayList rejects leaves the table untouched and gives -1,
        // which is distinct from a count of 0 inserted records.
        if(Utils.isValidArrayList((ArrayList) data)) {
            truncateTable();
            int numberOfRecords = 0;
            long returnCode = -1;
            SQLiteDatabase db = this.getWritableDatabase();
            // One transaction makes the bulk insert a single commit instead of one per row.
            db.beginTransaction();
            for (DrugCache o : data) {
                ContentValues values = new ContentValues();
                values.put(KEY_DRUG_ID, o.getDrugId());
                values.put(KEY_DRUG_NAME, o.getDrugName());
                // Inserting Row
                returnCode = db.insert(TABLE_DRUGS, null, values);
                // insert returns -1 for a failed row; that row is skipped and the rest still
                // commit, so 3 drugs with one failure return 2.
                if (returnCode > -1) {
                    numberOfRecords++;
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

            Utils.logD("****** Exiting Population of Full Cache Table : " + numberOfRecords);

            return numberOfRecords;
        }
        return -1;
    }

    public ArrayList<NewDrugDetail> getAllDrugs() {
        ArrayList<NewDrugDetail> drugs = new ArrayList<NewDrugDetail>();
        // Any exception inside this block ends the read, and the drugs gathered so far are
        // returned, possibly none.
        try {
             SQLiteDatabase db = this.getReadableDatabase();
             String selectQuery = "SELECT * FROM " + TABLE_DRUGS;
             Cursor cursor = db.rawQuery(selectQuery, null);
             if (cursor.moveToFirst()) {
                 int idColumnIndex = cursor.getColumnIndex(KEY_DRUG_ID);
                 int nameColumnIndex = cursor.getColumnIndex(KEY_DRUG_NAME);
                 do {
                     NewDrugDetail drug = new NewDrugDetail();
                     drug.setDrugId(cursor.getInt(idColumnIndex));
                     drug.setDrugName(cursor.getString(nameColumnIndex));
                     drugs.add(drug);
                 } while (cursor.moveToNext());
             }
             cursor.close();
             db.close();
             Utils.logD("Size : " + drugs.size());
         } catch (Exception e){
         }
         return drugs;
   }
}
