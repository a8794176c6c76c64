/*
 * Defines the catalog table's columns and the SQL to create and drop it, and opens the
 * htd_catalog.db file at version 1. SQLiteOpenHelper runs onCreate when the file is first made and
 * onUpgrade when the stored version is below DATABASE_VERSION. Here onUpgrade drops the table and
 * builds it again, so every catalog row is lost on a version raise.
 */
package by.selladex.howtodraw.lib.base.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelperCatalog extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "catalog";

    public static final String UID = "uid";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String IMAGE = "img";
    public static final String TOTAL = "total";

    /**
     * uid is the local row key; id has no unique constraint, so one id can appear in several rows.
     */
    public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME + " (" +
            UID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            ID + " INTEGER, " +
            NAME + " VARCHAR(50),  " +
            IMAGE + " TEXT, " +
            TOTAL + " INTEGER" +
            " );";

    /**
     * IF EXISTS lets this run when the table is already gone, as after DbCatalog.clear.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;


    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "htd_catalog.db";

    public DbHelperCatalog(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }
}
