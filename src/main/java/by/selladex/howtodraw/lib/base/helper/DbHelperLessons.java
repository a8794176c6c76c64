/*
 * Defines the lessons table and opens the htd_lesson.db file at version 1. onCreate builds the
 * table when the file is first made; onUpgrade, run when the stored version is below
 * DATABASE_VERSION, drops and rebuilds it, losing every stored lesson and its loaded flag.
 */
package by.selladex.howtodraw.lib.base.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelperLessons extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "lessons";

    public static final String UID = "uid";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String IMAGE = "img";
    public static final String TOTAL = "total";
    public static final String ISLOAD = "isload";
    public static final String SIZE = "size";
    public static final String CATALOGID = "catalogid";

    /**
     * id is not unique, which is why DbLessons.write looks a lesson up before choosing update or
     * insert. isload holds 0 or 1, since SQLite has no boolean type.
     */
    public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME + " (" +
            UID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            ID + " INTEGER, " +
            NAME + " VARCHAR(50),  " +
            IMAGE + " TEXT, " +
            TOTAL + " INTEGER, " +
            SIZE + " INTEGER , " +
            ISLOAD + " INTEGER, " +
            CATALOGID + " INTEGER" +
            " );";

    /**
     * IF EXISTS keeps the drop from failing when no table is present.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;


    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "htd_lesson.db";

    public DbHelperLessons(Context context) {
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
