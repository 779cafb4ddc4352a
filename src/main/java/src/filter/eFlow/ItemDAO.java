/*
 * Stores Item objects in the SQLite table item through one static database handle shared by all
 * instances and static methods. Creating an ItemDAO fetches the handle from DBHandler and takes a
 * reference on it, so an instance must exist before insert, updata, delete or getAll are called,
 * and each instance should be closed once. Rows are read back by column position, relying on the
 * order set in CREATE_TABLE.
 */
package src.filter.eFlow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ItemDAO {

    public static final String TABLE_NAME = "item";

    public static final String KEY_ID = "_id";

    public static final String WINE_ADDRESS = "waddress";
    public static final String WINE_USERNAME = "wusername";
    public static final String WINE_CLOCK = "wclock";
    public static final String WINE_VOICE = "wvoice";


    /**
     * Column order here fixes the indexes 0 to 4 that getRecord reads, so new columns go at the
     * end or getRecord must change with them.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "( " +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +

                    WINE_ADDRESS + " TEXT NOT NULL, " +
                    WINE_USERNAME + " TEXT NOT NULL, " +

                    WINE_CLOCK + " TEXT NOT NULL, " +
                    WINE_VOICE + " TEXT NOT NULL)";


    /**
     * Reassigned by every constructor call, so the handle stored last is the one every method
     * uses.
     */
    private static SQLiteDatabase db;

    public ItemDAO(Context context) {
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


    public static Item insert(Item item ){

        ContentValues cv = new ContentValues();
        cv.put(WINE_ADDRESS, item.getAddress());
        cv.put(WINE_USERNAME, item.getUsernameDb());
        cv.put(WINE_CLOCK, item.getClock());
        cv.put(WINE_VOICE, item.getVoice());
        // SQLiteDatabase.insert returns -1 when the row is rejected, for example a null value for
        // a NOT NULL column, and that -1 becomes the item's id.
        long id = db.insert(TABLE_NAME, null, cv);
        Log.e("ED","id##########="+id);
        item.setId(id);
        return item;
    }

    public static boolean updata(Item item) {
        ContentValues cv = new ContentValues();
        cv.put(WINE_ADDRESS, item.getAddress());
        cv.put(WINE_USERNAME, item.getUsernameDb());
        cv.put(WINE_CLOCK, item.getClock());
        cv.put(WINE_VOICE, item.getVoice());
        // The id is a long, so the clause is purely numeric; an id of 7 gives _id=7.
        String where = KEY_ID + "=" + item.getId();
        Log.e("ED","KEY_ID=_id"+" item.getId="+item.getId());
        // True only when a row with that id existed; an id still 0 or -1 matches nothing, since
        // AUTOINCREMENT keys start at 1, and yields false.
        return db.update(TABLE_NAME, cv, where, null) > 0;
    }


    public static boolean delete(long id) {
        String where = KEY_ID + "=" + id;
        return db.delete(TABLE_NAME, where, null) > 0;
    }

    public static Item findvaluebyname(String id) {
        List<Item> itemList1 = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            itemList1.add(getRecord(cursor));
        }
        cursor.close();
        return null;
    }


    public static List<Item> getAll() {
        List<Item> result = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            result.add(getRecord(cursor));
        }
        cursor.close();
        Log.e("ed", "113131313=" + cursor.getCount());
        return result;
    }


    public Item get(long id) {
        String where = KEY_ID + "=" + id;
        Log.e("ed", "get where=" + where);
        Cursor result = db.query(TABLE_NAME, null, where, null, null, null, null, null);
        Item item = null;
        if (result.moveToFirst()) {
            item = getRecord(result);
        }
        result.close();
        return item;
    }

    /**
     * Expects the cursor on a row whose columns are in table order, as queries with a null column
     * list return them.
     */
    public static Item getRecord(Cursor cursor) {
        Item result = new Item();
        result.setId(cursor.getLong(0));
        result.setAddress(cursor.getString(1));
        result.setUsernameDb(cursor.getString(2));
        result.setClock(cursor.getString(3));
        result.setVoice(cursor.getString(4));

        return result;
    }

}
