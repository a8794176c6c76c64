/*
 * Keeps the catalog list in its own SQLite file, opened through DbHelperCatalog, and trades whole
 * lists of CatalogModel with it. The constructor opens one writable handle that write, read and
 * clear all share, so closeDb must be the last call on an instance.
 */
package by.selladex.howtodraw.lib.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import by.selladex.howtodraw.lib.base.helper.DbHelperCatalog;
import by.selladex.howtodraw.lib.model.CatalogModel;

import java.util.ArrayList;

public class DbCatalog {
    private SQLiteDatabase sdb;
    private DbHelperCatalog db;
    Context context;

    public DbCatalog(Context context) {
        this.context = context;
        db = new DbHelperCatalog(context);
        sdb = db.getWritableDatabase();
    }

    /**
     * Each call replaces every stored catalog row with the given list; an empty list leaves an
     * empty table.
     */
    public void write(ArrayList<CatalogModel> catalog) {
        clear();
        // clear only drops the table, so it must be created again before the inserts.
        sdb.execSQL(DbHelperCatalog.SQL_CREATE_ENTRIES);
        ContentValues cv;
        for (CatalogModel cm : catalog) {
            cv = new ContentValues();
            cv.put(DbHelperCatalog.NAME, cm.catalog_name);
            cv.put(DbHelperCatalog.IMAGE, cm.small_img);
            cv.put(DbHelperCatalog.TOTAL, cm.total);
            // The id goes in as a decimal string; the column's INTEGER affinity stores a numeric
            // string as an integer, which read gets back with getLong.
            cv.put(DbHelperCatalog.ID, Long.toString(cm.id));

            sdb.insert(DbHelperCatalog.TABLE_NAME, null, cv);

        }
    }

    /**
     * Leaves no table behind, so a read before the next write would have no table to query.
     */
    public void clear() {
        sdb.execSQL(DbHelperCatalog.SQL_DELETE_ENTRIES);
    }

    /**
     * Returns every row in table order, or an empty list when the table has no rows.
     */
    public ArrayList<CatalogModel> read() {
        ArrayList<CatalogModel> result = new ArrayList<>();
        String query = "SELECT * FROM " + DbHelperCatalog.TABLE_NAME;
        Cursor cursor = sdb.rawQuery(query, null);
        while (cursor.moveToNext()) {
            CatalogModel cm = new CatalogModel();
            cm.id = cursor.getLong(cursor.getColumnIndex(DbHelperCatalog.ID));
            cm.catalog_name = cursor.getString(cursor.getColumnIndex(DbHelperCatalog.NAME));
            cm.small_img = cursor.getString(cursor.getColumnIndex(DbHelperCatalog.IMAGE));
            cm.total = cursor.getInt(cursor.getColumnIndex(DbHelperCatalog.TOTAL));
            result.add(cm);
        }
        cursor.close();
        return result;
    }

    public void closeDb() {
        sdb.close();
        db.close();
    }
}
