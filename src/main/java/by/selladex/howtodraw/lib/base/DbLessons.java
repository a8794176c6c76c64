/*
 * Stores lessons in their own SQLite file and reads back those of one catalog. The constructor
 * opens a writable handle shared by all methods until closeDb. write merges rather than replaces:
 * each lesson is matched on its id and either updated in place or inserted, so rows not in the
 * list stay. isLoad is kept as an integer, 1 for true and 0 for false.
 */
package by.selladex.howtodraw.lib.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import by.selladex.howtodraw.lib.base.helper.DbHelperLessons;
import by.selladex.howtodraw.lib.model.LessonModel;

import java.util.ArrayList;

public class DbLessons {
    private SQLiteDatabase sdb;
    private DbHelperLessons db;
    Context context;

    public DbLessons(Context context) {
        this.context = context;
        db = new DbHelperLessons(context);
        sdb = db.getWritableDatabase();
    }

    /**
     * Example: with lesson 7 stored and lessons 7 and 8 passed in, row 7 gets the new values and a
     * row for 8 is added.
     */
    public void write(ArrayList<LessonModel> lessons, long catalogId) {
        ContentValues cv;
        for (LessonModel lm : lessons) {
            cv = new ContentValues();
            cv.put(DbHelperLessons.NAME, lm.lesson_name);
            cv.put(DbHelperLessons.IMAGE, lm.preview);
            cv.put(DbHelperLessons.TOTAL, lm.totalimg);
            cv.put(DbHelperLessons.SIZE, lm.size);
            // The catalog id comes from each lesson itself, and read filters on this column.
            cv.put(DbHelperLessons.CATALOGID, lm.catalog_id);
            cv.put(DbHelperLessons.ISLOAD, (lm.isLoad) ? 1 : 0);
            // One lookup per lesson decides between update and insert, since the id column has no
            // unique constraint to rely on.
            Cursor cursor = sdb.query(DbHelperLessons.TABLE_NAME, null, DbHelperLessons.ID + "=?", new String[]{Long.toString(lm.id)}, null, null, null);
            boolean exists = cursor.moveToNext();
            cursor.close();
            if (exists) {
                sdb.update(DbHelperLessons.TABLE_NAME, cv, DbHelperLessons.ID + "=?", new String[]{Long.toString(lm.id)});
                continue;
            }
            // The id is added only on insert; an update matches on it, so it stays the same.
            cv.put(DbHelperLessons.ID, Long.toString(lm.id));
            sdb.insert(DbHelperLessons.TABLE_NAME, null, cv);
        }
    }

    public ArrayList<LessonModel> read(long catalogId) {
        ArrayList<LessonModel> result = new ArrayList<>();
        Cursor cursor = sdb.query(DbHelperLessons.TABLE_NAME, null, DbHelperLessons.CATALOGID + "=?", new String[]{Long.toString(catalogId)}, null, null, null);
        while (cursor.moveToNext()) {
            LessonModel lm = new LessonModel();
            lm.id = cursor.getLong(cursor.getColumnIndex(DbHelperLessons.ID));
            lm.lesson_name = cursor.getString(cursor.getColumnIndex(DbHelperLessons.NAME));
            lm.preview = cursor.getString(cursor.getColumnIndex(DbHelperLessons.IMAGE));
            lm.totalimg = cursor.getInt(cursor.getColumnIndex(DbHelperLessons.TOTAL));
            lm.size = cursor.getLong(cursor.getColumnIndex(DbHelperLessons.SIZE));
            // Any stored value other than 1 reads as false.
            lm.isLoad = (cursor.getInt(cursor.getColumnIndex(DbHelperLessons.ISLOAD)) == 1) ? true : false;
            result.add(lm);
        }
        cursor.close();
        return result;
    }

    /**
     * Drop then create empties every catalog's lessons at once.
     */
    public void clear() {
        sdb.execSQL(DbHelperLessons.SQL_DELETE_ENTRIES);
        sdb.execSQL(DbHelperLessons.SQL_CREATE_ENTRIES);
    }

    public void closeDb() {
        sdb.close();
        db.close();
    }
}
