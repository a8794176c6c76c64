/*
 * Defines the image table and opens the htd_image.db file at version 1. The table shares its name
 * with the lessons table, but it lives in a different file, so the two never meet. onUpgrade drops
 * and recreates the table, discarding all stored images.
 */
package by.selladex.howtodraw.lib.base.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelperImage extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "lessons";

    public static final String UID = "uid";
    public static final String ID = "id";
    public static final String HASH = "hash";
    public static final String LESSONID = "lessonid";

    /**
     * lessonid links each image row to a lesson and is the only column DbImage.read filters on.
     */
    public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME + " (" +
            UID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            ID + " INTEGER, " +
            HASH + " TEXT, " +
            LESSONID + " INTEGER" +
            " );";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;


    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "htd_image.db";

    public DbHelperImage(Context context) {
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
