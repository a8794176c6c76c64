/*
 * Checks the loaders and caches one by one, away from any screen. Each helper runs a NetQuery
 * subclass with one Host.Result as both callbacks, settles, and returns the value or the whole
 * result. The tests cover which source CatalogLoad uses, how LessonsListLoad merges lessons, that
 * image lists are stored once, that images are decoded and cached as files, when LastUpdate
 * reports a change, and that the key outlives a second onCreate.
 */
package by.selladex.howtodraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;

import by.selladex.howtodraw.lib.ISharePref;
import by.selladex.howtodraw.lib.MyApplication;
import by.selladex.howtodraw.lib.base.DbCatalog;
import by.selladex.howtodraw.lib.base.DbImage;
import by.selladex.howtodraw.lib.base.DbLessons;
import by.selladex.howtodraw.lib.model.CatalogModel;
import by.selladex.howtodraw.lib.model.ImageModel;
import by.selladex.howtodraw.lib.model.LessonModel;
import by.selladex.howtodraw.lib.net.image.ImageHashLoad;
import by.selladex.howtodraw.lib.net.image.ImageLoad;
import by.selladex.howtodraw.lib.net.lib.ArrayResult;
import by.selladex.howtodraw.lib.net.list.CatalogLoad;
import by.selladex.howtodraw.lib.net.list.LessonsListLoad;
import by.selladex.howtodraw.lib.net.update.LastUpdate;

import dalvik.system.CloseGuard;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the jobs rest on: the caches, the loads, the update check and the image key.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void host() throws Exception {
        Host.start();
    }

    private static CatalogModel catalog(long id, String name) {
        CatalogModel cm = new CatalogModel();
        cm.id = id;
        cm.catalog_name = name;
        return cm;
    }

    /**
     * Returns only the value, so a failed load shows up here as null.
     */
    private ArrayResult<CatalogModel> loadCatalog() throws Exception {
        Host.Result<ArrayResult<CatalogModel>> r = new Host.Result<>();
        new CatalogLoad(app, r, r).execute();
        Host.settle();
        return r.value;
    }

    private Host.Result<ArrayResult<ImageModel>> loadHashes(long lessonId) throws Exception {
        Host.Result<ArrayResult<ImageModel>> r = new Host.Result<>();
        new ImageHashLoad(app, r, r, lessonId).execute();
        Host.settle();
        return r;
    }

    private Host.Result<Bitmap> loadImage(String hash) throws Exception {
        Host.Result<Bitmap> r = new Host.Result<>();
        new ImageLoad(app, r, r, hash).execute();
        Host.settle();
        return r;
    }

    private Boolean lastUpdate() throws Exception {
        Host.Result<Boolean> r = new Host.Result<>();
        new LastUpdate(app, r, r).execute();
        Host.settle();
        return r.value;
    }

    @Test
    public void catalogComesFromTheDatabaseUntilItsTableIsDropped() throws Exception {
        DbCatalog db = new DbCatalog(app);
        db.write(new ArrayList<>(Arrays.asList(catalog(7, "Old"), catalog(8, "Older"))));
        db.write(new ArrayList<>(Arrays.asList(catalog(9, "Kept"))));
        ArrayResult<CatalogModel> stored = loadCatalog();
        assertEquals(1, stored.rows.size());
        assertEquals(9, stored.rows.get(0).id);

        db.clear();
        ArrayResult<CatalogModel> served = loadCatalog();
        assertEquals(2, served.rows.size());
        assertEquals("Animals", served.rows.get(0).catalog_name);
        assertEquals(2, db.read().size());
        db.closeDb();
    }

    @Test
    public void lessonsAreUpsertedByIdAndOthersKept() throws Exception {
        StringWriter leaks = new StringWriter();
        CloseGuard.Reporter reporter = CloseGuard.getReporter();
        CloseGuard.setReporter((message, site) -> site.printStackTrace(new PrintWriter(leaks)));
        LessonModel old = new LessonModel();
        old.id = 1;
        old.lesson_name = "Old cat";
        old.catalog_id = 1;
        LessonModel other = new LessonModel();
        other.id = 50;
        other.lesson_name = "Kept";
        other.catalog_id = 1;
        DbLessons db = new DbLessons(app);
        db.write(new ArrayList<>(Arrays.asList(old, other)), 1);

        Host.Result<ArrayResult<LessonModel>> r = new Host.Result<>();
        new LessonsListLoad(app, r, r, 1).execute();
        Host.settle();
        ArrayList<String> names = new ArrayList<>();
        for (LessonModel lm : r.value.rows)
            names.add(lm.lesson_name);
        assertEquals(Arrays.asList("Cat", "Kept", "Fish"), names);
        assertEquals(580, r.value.rows.get(0).size);
        db.closeDb();
        // A cursor left open is reported when the collector finalizes it.
        for (int i = 0; i < 5 && !leaks.toString().contains("DbLessons.write"); i++) {
            // Runs collection and finalization up to five times, stopping early once a report
            // naming DbLessons.write appears.
            System.gc();
            System.runFinalization();
        }
        // The earlier reporter is put back before the assert, so a failure doesn't leave this hook
        // in place for later tests.
        CloseGuard.setReporter(reporter);
        assertFalse(leaks.toString(), leaks.toString().contains("DbLessons.write"));
    }

    @Test
    public void imageListIsStoredOnce() throws Exception {
        assertEquals(3, loadHashes(1).value.rows.size());
        assertEquals(3, loadHashes(1).value.rows.size());
        DbImage db = new DbImage(app);
        assertEquals(3, db.read(1).size());
        db.closeDb();
    }

    @Test
    public void imageIsDecodedWithTheKeyAndServedFromItsFileOffline() throws Exception {
        String hash = loadHashes(1).value.rows.get(0).hash;
        Bitmap image = loadImage(hash).value;
        assertEquals(48, image.getWidth());
        assertEquals(Color.rgb(230, 120, 20), image.getPixel(24, 24));
        File cached = new File(Environment.getExternalStorageDirectory(), ISharePref.FILE_HTD_DIRECTORY + "/" + hash);
        assertTrue(cached.length() > 0);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Host.Result<Bitmap> offline = loadImage(hash);
        assertNull(offline.error);
        assertEquals(Color.rgb(230, 120, 20), offline.value.getPixel(24, 24));

        Host.Result<Bitmap> escape = loadImage("../escape");
        assertTrue(escape.error.exceptionText.contains("Invalid image name"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "escape").exists());
    }

    @Test
    public void updateIsOfferedOnlyWhenTheServerValueChanges() throws Exception {
        assertTrue(lastUpdate());
        assertFalse(lastUpdate());
        app.getSharedPreferences(ISharePref.SP_KEY_KEYSTONE, Context.MODE_PRIVATE).edit().putString(ISharePref.SP_UPDATE_CATALOG, "older").commit();
        assertTrue(lastUpdate());
    }

    @Test
    public void keyIsMadeOnce() {
        String key = app.getSharedPreferences(ISharePref.SP_KEY_KEYSTONE, Context.MODE_PRIVATE).getString(ISharePref.SP_KEY_TOKEN, "");
        assertFalse(key.isEmpty());
        app.onCreate();
        assertEquals(key, app.getSharedPreferences(ISharePref.SP_KEY_KEYSTONE, Context.MODE_PRIVATE).getString(ISharePref.SP_KEY_TOKEN, ""));
    }
}
