/*
 * Keeps device information records in one SQLite table and maps them to and from
 * DeviceInfomationItem objects. Every method goes through the static db handle that each
 * constructor takes from DBHandler.getDatabase, so a DAO must be built before the static methods
 * are used. Writes build ContentValues from the item's getters and find a row by its _id. Reads
 * fetch whole rows and pass each cursor position to getRecord, which reads the columns by their
 * position in CREATE_TABLE.
 */
package src.filter.eFlow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfomationItemDAO {
    public static final String TABLE_NAME = "deviceInfomationItem";
    public static final String KEY_ID = "_id";


    public static final String DINFO_FILENAME = "dfilename";
    public static final String DINFO_MODEL = "dmodel";
    public static final String DINFO_CUSTOID = "dcustoid";
    public static final String DINFO_UNIT = "dunit";
    public static final String DINFO_TOTALWATER = "dtotalwater";
    public static final String DINFO_CODES = "dcodes";
    public static final String DINFO_PRODDAY = "dprodday";
    public static final String DINFO_LASTUSED = "dplastused";

    /**
     * All eight data columns are TEXT NOT NULL, so a null from any getter used by insert or updata
     * makes the write be rejected. The column order here fixes the indexes getRecord reads.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "( " +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DINFO_FILENAME  + " TEXT NOT NULL, " +
                    DINFO_MODEL  + " TEXT NOT NULL, " +
                    DINFO_CUSTOID  + " TEXT NOT NULL, " +
                    DINFO_UNIT  + " TEXT NOT NULL, " +
                    DINFO_TOTALWATER  + " TEXT NOT NULL, " +
                    DINFO_CODES  + " TEXT NOT NULL, " +
                    DINFO_PRODDAY  + " TEXT NOT NULL, " +
                    DINFO_LASTUSED  + " TEXT NOT NULL)";
    /**
     * Shared by every instance and by the static methods; each constructor reassigns it, so it
     * stays null until the first DAO is built.
     */
    private static SQLiteDatabase db;
    public DeviceInfomationItemDAO(Context context) {
        db = DBHandler.getDatabase(context);
        // Adds one reference for this instance, which close() gives back; SQLiteDatabase frees the
        // connection only when its reference count falls to zero.
        db.acquireReference();
    }

    /**
     * Gives back this instance's hold on the static handle, which stays open for the other
     * instances and the static methods.
     */
    public void close() {
        db.close();
    }

    public static DeviceInfomationItem insert(DeviceInfomationItem item) {
        ContentValues cv = new ContentValues();
        cv.put(DINFO_FILENAME, item.getfilemame());
        cv.put(DINFO_MODEL, item.getmodel());
        cv.put(DINFO_CUSTOID, item.getcustoid());
        cv.put(DINFO_UNIT, item.getunit());
        cv.put(DINFO_TOTALWATER, item.gettotalwater());
        cv.put(DINFO_CODES, item.getcodes());
        cv.put(DINFO_PRODDAY, item.getprodday());
        cv.put(DINFO_LASTUSED, item.getlastused());


        // SQLiteDatabase.insert returns the new row id, or -1 when the row is rejected, so a
        // failed insert leaves the item holding id -1.
        long id = db.insert(TABLE_NAME, null, cv);
        Log.e("ED", "id##########=" + id);
        item.setId(id);
        return item;
    }

    public static boolean updata(DeviceInfomationItem item) {
        ContentValues cv = new ContentValues();
        cv.put(DINFO_FILENAME, item.getfilemame());
        cv.put(DINFO_MODEL, item.getmodel());
        cv.put(DINFO_CUSTOID, item.getcustoid());
        cv.put(DINFO_UNIT, item.getunit());
        cv.put(DINFO_TOTALWATER, item.gettotalwater());
        cv.put(DINFO_CODES, item.getcodes());
        cv.put(DINFO_PRODDAY, item.getprodday());
        cv.put(DINFO_LASTUSED, item.getlastused());

        // The id is written into the clause as a number; when no row has that _id nothing changes
        // and the method returns false.
        String where = KEY_ID + "=" + item.getId();
        Log.e("ED", "KEY_ID=_id item.getId=" + item.getId());
        return db.update(TABLE_NAME, cv, where, null) > 0;
    }

    public static boolean delete(long id) {
        // Returns true only if a row with this _id existed and was removed.
        String where = KEY_ID + "=" + id;
        return db.delete(TABLE_NAME, where , null) > 0;
    }


    public  DeviceInfomationItem findvaluebyname(String tempfilemv) {
        DeviceInfomationItem resultsItem = null;
        List<DeviceInfomationItem> getAllitems = new ArrayList<DeviceInfomationItem>();
        // Scans all rows in no set order and stops at the first whose filename equals the argument
        // exactly, case included; returns null when nothing matches or the table is empty.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            getAllitems.add(getRecord(cursor));
            Log.e("ed","5566 findvaluebyname="+getRecord(cursor).getfilemame());
            if(getRecord(cursor).getfilemame().equals(tempfilemv))
            {
                resultsItem=getRecord(cursor);
                break;
            }

        }

        cursor.close();
        return resultsItem;
    }



    public DeviceInfomationItem get(long id) {
        DeviceInfomationItem item = null;
        String where = KEY_ID + "=" + id;
        Log.e("ed", "get where=" + where);
        Cursor result = db.query(TABLE_NAME, null, where, null, null, null, null, null);
        // Returns null when no row has this id; _id is the primary key, so at most one row can
        // match.
        if (result.moveToFirst()) {
            item = getRecord(result);
        }

        result.close();
        return item;
    }

    /**
     * Reads by column position, which matches CREATE_TABLE because the queries ask for all
     * columns: 0 is _id, 1 the filename, up to 8 the last-used value. The cursor must already be
     * on a row.
     */
    public static DeviceInfomationItem getRecord(Cursor cursor) {
        DeviceInfomationItem result = new DeviceInfomationItem();

        result.setId(cursor.getLong(0));
        result.setfilemame(cursor.getString(1));
        result.setmodel(cursor.getString(2));
        result.setcustoid(cursor.getString(3));
        result.setunit(cursor.getString(4));
        result.settotalwater(cursor.getString(5));
        result.setcodes(cursor.getString(6));
        result.setprodday(cursor.getString(7));
        result.setlastused(cursor.getString(8));

        return result;
    }

    public static long getTaskCount(long id) {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    public int getCount() {
        int result = 0;
        // COUNT(*) always yields one row, so the result is 0 only for an empty table.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " +
                DeviceInfomationItemDAO.TABLE_NAME, null);
        if (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

}
