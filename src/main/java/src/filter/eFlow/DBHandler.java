/*
 * A SQLiteOpenHelper for a single database at version 1. getDatabase keeps one writable connection
 * in a static field and hands it to every caller. onCreate builds the schema the first time the
 * file is opened, and onUpgrade rebuilds it on a version change.
 */
package src.filter.eFlow;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens mydata.db, which holds five tables.
 */
public class DBHandler extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "mydata.db";
    public static final int VERSION = 1;
    /**
     * Shared by all callers of getDatabase; replaced only when null or closed.
     */
    private static SQLiteDatabase database;

    //構造方法
    public DBHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    /**
     * Opens the database on the first call, or after it was closed, with that call's Context;
     * later calls return the same object and only log, ignoring their Context.
     */
    public static SQLiteDatabase getDatabase(Context context){
        if (database == null || !database.isOpen()){
            database = new DBHandler(context, DATABASE_NAME,null, VERSION).getWritableDatabase();
        }else {
            Log.e("eFlow","getDatabase: ");
        }

        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.e("Ed","onCreate;");

        // The four tables declared inline have only TEXT columns besides the id, each NOT NULL, so
        // an insert missing any of them fails; the fifth table comes from
        // DeviceInfomationItemDAO's CREATE_TABLE.
        sqLiteDatabase.execSQL("CREATE TABLE item(" +
                "     _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "     waddress TEXT NOT NULL," +
                "     wusername TEXT NOT NULL," +
                "     wclock TEXT NOT NULL," +
                "     wvoice TEXT NOT NULL)");

        sqLiteDatabase.execSQL("CREATE TABLE wifiItem(" +
                "     _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "     pwd TEXT NOT NULL)");

        sqLiteDatabase.execSQL("CREATE TABLE RecordItemDAO(" +
                "     _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "     macaddr TEXT NOT NULL," +
                "     day TEXT NOT NULL," +
                "     remainwater TEXT NOT NULL," +
                "     totalwater TEXT NOT NULL)");
        sqLiteDatabase.execSQL("CREATE TABLE modelItem(" +
                "     _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "     model TEXT NOT NULL)");
        sqLiteDatabase.execSQL(DeviceInfomationItemDAO.CREATE_TABLE);
    }



    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.e("Ed","onUpgrade;");
        // Any version change drops all five tables and recreates them, so every stored row is
        // lost.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS item");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS wifiItem");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS RecordItemDAO");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS modelItem");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DeviceInfomationItemDAO.TABLE_NAME);
        onCreate(sqLiteDatabase);

    }


}
