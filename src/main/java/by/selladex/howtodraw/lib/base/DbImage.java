/*
 * Stores image id and hash pairs tagged with the lesson they belong to, in a file separate from
 * the lessons database, and reads back the images of one lesson. The constructor opens a writable
 * handle shared by every method until closeDb. write only appends, so writing the same images
 * twice for one lesson stores them twice and read returns both copies.
 */
package by.selladex.howtodraw.lib.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import by.selladex.howtodraw.lib.base.helper.DbHelperImage;
import by.selladex.howtodraw.lib.model.ImageModel;

import java.util.ArrayList;

public class DbImage {
    private SQLiteDatabase sdb;
    private DbHelperImage db;
    Context context;

    public DbImage(Context context) {
        this.context = context;
        db = new DbHelperImage(context);
        sdb = db.getWritableDatabase();
    }

    public void write(ArrayList<ImageModel> image, long lessonId) {
        ContentValues cv;
        for (ImageModel im : image) {
            cv = new ContentValues();
            cv.put(DbHelperImage.ID, im.id);
            cv.put(DbHelperImage.HASH, im.hash);
            cv.put(DbHelperImage.LESSONID, lessonId);
            sdb.insert(DbHelperImage.TABLE_NAME, null, cv);
        }
    }

    public ArrayList<ImageModel> read(long lessonId) {
        ArrayList<ImageModel> result = new ArrayList<>();
        // Filters on the lessonid column, passing the id as a bound argument; a lesson with no
        // rows gives an empty list.
        Cursor cursor = sdb.query(DbHelperImage.TABLE_NAME, null, DbHelperImage.LESSONID + "=?", new String[]{Long.toString(lessonId)}, null, null, null);
        while (cursor.moveToNext()) {
            ImageModel im = new ImageModel();
            im.id = cursor.getLong(cursor.getColumnIndex(DbHelperImage.ID));
            im.hash = cursor.getString(cursor.getColumnIndex(DbHelperImage.HASH));
            result.add(im);
        }
        cursor.close();
        return result;
    }

    /**
     * Drop then create leaves an empty table with the same schema.
     */
    public void clear() {
        sdb.execSQL(DbHelperImage.SQL_DELETE_ENTRIES);
        sdb.execSQL(DbHelperImage.SQL_CREATE_ENTRIES);
    }

    public void closeDb() {
        sdb.close();
        db.close();
    }
}
