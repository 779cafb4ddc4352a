/*
 * Stores and reads model codes in the modelItem table. The constructor fetches the database from
 * DBHandler into a static field, so the static insert and updata work only after some modelItemDAO
 * has been built.
 */
package src.filter.eFlow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes the modelItem table that DBHandler creates. Like ItemDAO, db is static and set
 * by the constructor.
 */
public class modelItemDAO {

    public static final String TABLE_NAME = "modelItem";

    public static final String KEY_ID = "_id";

    public static final String MODEL = "model";

    private static SQLiteDatabase db;

    public modelItemDAO(Context context) {
        db = DBHandler.getDatabase(context);
    }

    public static modelItem insert(modelItem item) {
        ContentValues cv = new ContentValues();
        cv.put(MODEL, item.getmodel());
        // The value from db.insert, which is the new row id or -1 if the insert fails, becomes the
        // item's id.
        item.setId(db.insert(TABLE_NAME, null, cv));
        return item;
    }

    public static boolean updata(modelItem item) {
        ContentValues cv = new ContentValues();
        cv.put(MODEL, item.getmodel());
        // True when at least one row with this id changed; an id with no row gives false.
        return db.update(TABLE_NAME, cv, KEY_ID + "=?", new String[]{String.valueOf(item.getId())}) > 0;
    }

    public modelItem get(long id) {
        Cursor result = db.query(TABLE_NAME, null, KEY_ID + "=?", new String[]{String.valueOf(id)}, null, null, null);
        modelItem item = null;
        if (result.moveToFirst()) {
            // Column 0 is read as the id and column 1 as the model, so this depends on the table's
            // column order; no match leaves null.
            item = new modelItem(result.getLong(0), result.getString(1));
        }
        result.close();
        return item;
    }
}
