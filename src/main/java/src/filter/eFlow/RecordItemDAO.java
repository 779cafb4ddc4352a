/*
 * Persists RecordItem objects in a SQLite table named RecordItemDAO, using one static database
 * handle that every instance and static method shares. A constructor call fetches the handle from
 * DBHandler and takes a reference on it, so an instance must exist before any static method runs,
 * and each instance should be closed once when done. Writes map RecordItem getters to the four
 * text columns; reads rebuild RecordItem objects by column index through getRecord.
 */
package src.filter.eFlow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RecordItemDAO {

    public static final String TABLE_NAME = "RecordItemDAO";

    public static final String KEY_ID = "_id";

    public static final String RECORD_Macaddr = "macaddr";
    public static final String RECORD_DAY = "day";
    public static final String RECORD_REMAINWATER = "remainwater";
    public static final String RECORD_TOTALWATER = "totalwater";


    /**
     * Table and column names must match between this string and the constants used in the queries;
     * getRecord depends on this column order for indexes 0 to 4.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "( " +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +

                    RECORD_Macaddr + " TEXT NOT NULL, " +
                    RECORD_DAY + " TEXT NOT NULL, " +
                    RECORD_REMAINWATER + " TEXT NOT NULL, " +
                    RECORD_TOTALWATER + " TEXT NOT NULL)";

    /**
     * Overwritten by each constructor; every static method reads whatever handle was stored last.
     */
    private static SQLiteDatabase db;

    public RecordItemDAO(Context context) {
        db = DBHandler.getDatabase(context);
        db.acquireReference();
    }

    /**
     * Gives back this instance's hold on the static handle, which stays open for the other
     * instances and the static methods.
     */
    public void close() {
        db.close();
    }


    public static RecordItem insert(RecordItem recordItem ){

        ContentValues cv = new ContentValues();
        cv.put(RECORD_Macaddr, recordItem.getMacaddr());
        cv.put(RECORD_DAY, recordItem.getDay());
        cv.put(RECORD_REMAINWATER, recordItem.getRemainwater());
        cv.put(RECORD_TOTALWATER, recordItem.getTotalwater());
        // Returns -1 when SQLite rejects the row, such as when a getter yields null for a NOT NULL
        // column; that value is then stored as the record's id.
        long id = db.insert(TABLE_NAME, null, cv);
        Log.e("ED","id##########="+id);
        recordItem.setId(id);
        return recordItem;
    }

    public static boolean updata(RecordItem recordItem) {
        ContentValues cv = new ContentValues();
        cv.put(RECORD_Macaddr, recordItem.getMacaddr());
        cv.put(RECORD_DAY, recordItem.getDay());
        cv.put(RECORD_REMAINWATER, recordItem.getRemainwater());
        cv.put(RECORD_TOTALWATER, recordItem.getTotalwater());
        String where = KEY_ID + "=" + recordItem.getId();
        Log.e("ED","KEY_ID=_id"+" recordItem.getId="+recordItem.getId());
        // Counts changed rows; false means no row had this id, which happens for ids 0 or -1 since
        // AUTOINCREMENT keys start at 1.
        return db.update(TABLE_NAME, cv, where, null) > 0;
    }


    public static boolean delete(long id) {
        String where = KEY_ID + "=" + id;
        // True when the row with this id existed and was removed.
        return db.delete(TABLE_NAME, where, null) > 0;
    }

    public static RecordItem findvaluebyname(String id) {
        List<RecordItem> itemList1 = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            itemList1.add(getRecord(cursor));
        }
        cursor.close();
        return null;
    }




    public RecordItem get(long id) {
        String where = KEY_ID + "=" + id;
        Log.e("ed", "get where=" + where);
        Cursor result = db.query(TABLE_NAME, null, where, null, null, null, null, null);
        RecordItem recordItem = null;
        // moveToFirst is false on an empty result, so an unknown id yields null rather than an
        // exception.
        if (result.moveToFirst()) {
            recordItem = getRecord(result);
        }
        result.close();
        return recordItem;
    }


    public static List<RecordItem> getAll() {
        List<RecordItem> result = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            result.add(getRecord(cursor));
        }

        cursor.close();
        Log.e("ed", "113131313=" + cursor.getCount());

        return result;
    }


    public static RecordItem getRecord(Cursor cursor) {
        RecordItem result = new RecordItem();

        result.setId(cursor.getLong(0));
        result.setMacaddr(cursor.getString(1));
        result.setDay(cursor.getString(2));
        result.setRemainwater(cursor.getString(3));
        result.setTotalwater(cursor.getString(4));

        return result;
    }

}
