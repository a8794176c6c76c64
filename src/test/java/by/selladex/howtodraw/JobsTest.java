/*
 * Drives MainActivity under Robolectric the way a user would: launch it, click views or menu
 * items, and after each step call Host.settle so the queries to the stub server and the screen
 * updates they cause have finished before the asserts. Rows are built through the list adapter and
 * dialogs are taken as the latest one shown. Catalog rows seeded in DbCatalog decide whether the
 * start screen reads the database or the server. The expected names and counts are those of the
 * stub server's data.
 */
package by.selladex.howtodraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import by.selladex.howtodraw.lib.ISharePref;
import by.selladex.howtodraw.lib.base.DbCatalog;
import by.selladex.howtodraw.lib.model.CatalogModel;
import by.selladex.howtodraw.ui.main.MainActivity;

import java.util.ArrayList;

import lessons.LessonsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Each job of the app as a user runs it: from MainActivity, against the stub lessons server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LessonsServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void host() throws Exception {
        // Runs before each test; the server is started once per process, while the proxy, the
        // trust and the mounted storage are set again every time.
        server = Host.start();
    }

    private void launch() throws Exception {
        // setup takes the activity through create, start and resume; settle then lets the catalog
        // load and the update check finish.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
    }

    private View view(int id) {
        return controller.get().findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(controller.get().getWindow().getDecorView(), id);
    }

    /**
     * Every click is followed by settle, so whatever load it starts has delivered its result
     * before the next line checks the screen.
     */
    private static void click(View v) throws Exception {
        v.performClick();
        Host.settle();
    }

    /**
     * Opens the real popup through the toolbar button, then hands the item to the listener
     * MainActivity set, the same call a tap on that item makes.
     */
    private void menu(int item) throws Exception {
        click(view(R.id.toolbar_bt_menu));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        Host.settle();
    }

    private ListView list() {
        return (ListView) view(R.id.listViewCatalog);
    }

    /**
     * Asks the adapter for a fresh row view at the position, so the row is checked as the adapter
     * builds it, with no layout pass needed.
     */
    private View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    private void open(int position) throws Exception {
        shadowOf(list()).performItemClick(position);
        Host.settle();
    }

    /**
     * Destroys and rebuilds the activity with its saved state, which checks that each screen keeps
     * its fragment and its data.
     */
    private void recreate() throws Exception {
        controller.recreate();
        Host.settle();
    }

    /**
     * Seeds the catalog table, so the next CatalogLoad finds rows and shows them without asking
     * the server.
     */
    private void storeCatalog(long id, String name) {
        CatalogModel cm = new CatalogModel();
        cm.id = id;
        cm.catalog_name = name;
        cm.small_img = "";
        ArrayList<CatalogModel> rows = new ArrayList<>();
        rows.add(cm);
        DbCatalog db = new DbCatalog(app);
        db.write(rows);
        db.closeDb();
    }

    /**
     * Passes when any log line under the tag Tracker equals "screen: " followed by the screen
     * name.
     */
    private static void assertTracked(String screen) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker"))
            if (item.msg.equals("screen: " + screen))
                return;
        fail("screen not tracked: " + screen);
    }

    /**
     * Builds one MotionEvent with a pointer for each x, y pair, with ids 0, 1 and so on, and sends
     * it through dispatchTouchEvent so the view's touch listener gets it; e.g. 0, 0, 100, 0 gives
     * two pointers 100 px apart.
     */
    private static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void startShowsCatalogWithPictures() throws Exception {
        launch();
        assertEquals("How to draw", text(R.id.toolbar_title));
        assertEquals(View.INVISIBLE, view(R.id.toolbar_bt_back).getVisibility());
        assertEquals(2, list().getCount());
        View row = row(0);
        assertEquals("Animals", text(row, R.id.textViewCategoryName));
        assertEquals("lessons 2", text(row, R.id.textViewTotalLessons));
        ImageView preview = (ImageView) row.findViewById(R.id.imageViewPreview);
        assertEquals(48, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        assertTracked("Home screen");
    }

    @Test
    public void newLessonsOkReloadsCatalogFromServer() throws Exception {
        storeCatalog(99, "Old");
        launch();
        assertEquals("Old", text(row(0), R.id.textViewCategoryName));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.available_new_lessons), text(offer.findViewById(android.R.id.content), R.id.my_dialog_text));
        click(offer.findViewById(R.id.my_dialog_ok));
        assertFalse(offer.isShowing());
        assertEquals(2, list().getCount());
        assertEquals("Animals", text(row(0), R.id.textViewCategoryName));
    }

    @Test
    public void newLessonsCancelClosesAndMenuUpdateReloads() throws Exception {
        storeCatalog(99, "Old");
        launch();
        Dialog offer = ShadowDialog.getLatestDialog();
        click(offer.findViewById(R.id.my_dialog_cancel));
        assertFalse(offer.isShowing());
        assertEquals("Old", text(row(0), R.id.textViewCategoryName));
        menu(R.id.nav_update);
        assertEquals(2, list().getCount());
        assertEquals("Animals", text(row(0), R.id.textViewCategoryName));
    }

    @Test
    public void catalogOpensItsLessonsAndKeepsThemOnRecreation() throws Exception {
        launch();
        open(0);
        assertEquals("Animals", text(R.id.toolbar_title));
        assertEquals(View.VISIBLE, view(R.id.toolbar_bt_back).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.toolbar_bt_menu).getVisibility());
        assertEquals(2, list().getCount());
        View row = row(0);
        assertEquals("Cat", text(row, R.id.textViewLessName));
        assertEquals("frames 3", text(row, R.id.textViewLessImg));
        assertEquals("0 Kb", text(row, R.id.textViewLesSize));
        assertTracked("Lessons screen");
        recreate();
        assertEquals("Animals", text(R.id.toolbar_title));
        assertEquals(2, list().getCount());
    }

    @Test
    public void lessonStepsThroughItsImagesAndKeepsTheStepOnRecreation() throws Exception {
        launch();
        open(0);
        open(0);
        assertEquals("Cat", text(R.id.toolbar_title));
        assertEquals("1/3", text(R.id.image_progress_text));
        assertEquals(View.VISIBLE, view(R.id.lineralLayoutImg).getVisibility());
        Bitmap step = ((BitmapDrawable) ((ImageView) view(R.id.imageViewImg)).getDrawable()).getBitmap();
        assertEquals(Color.rgb(230, 120, 20), step.getPixel(24, 24));
        assertTracked("Image screen");

        click(view(R.id.buttonImgNext));
        click(view(R.id.buttonImgNext));
        assertEquals("3/3", text(R.id.image_progress_text));
        click(view(R.id.buttonImgNext));
        assertEquals("3/3", text(R.id.image_progress_text));
        assertFalse(view(R.id.buttonImgNext).isActivated());
        click(view(R.id.buttonImgPre));
        assertEquals("2/3", text(R.id.image_progress_text));
        assertTrue(view(R.id.buttonImgNext).isActivated());

        recreate();
        assertEquals("2/3", text(R.id.image_progress_text));
        assertEquals("Cat", text(R.id.toolbar_title));
    }

    @Test
    public void imageDragsAndPinchZooms() throws Exception {
        launch();
        open(0);
        open(0);
        ImageView image = (ImageView) view(R.id.imageViewImg);
        touch(image, MotionEvent.ACTION_DOWN, 10, 10);
        touch(image, MotionEvent.ACTION_MOVE, 30, 40);
        touch(image, MotionEvent.ACTION_UP, 30, 40);
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        assertEquals(20f, m[Matrix.MTRANS_X], 0.01f);
        assertEquals(30f, m[Matrix.MTRANS_Y], 0.01f);

        touch(image, MotionEvent.ACTION_DOWN, 0, 0);
        // The pointer index in the action bits makes the event read as the second finger landing.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0);
        touch(image, MotionEvent.ACTION_MOVE, 0, 0, 200, 0);
        image.getImageMatrix().getValues(m);
        assertEquals(2f, m[Matrix.MSCALE_X], 0.01f);
        assertEquals(2f, m[Matrix.MSCALE_Y], 0.01f);
    }

    @Test
    public void backReturnsHomeAndHides() throws Exception {
        launch();
        open(0);
        click(view(R.id.toolbar_bt_back));
        assertEquals("How to draw", text(R.id.toolbar_title));
        assertEquals(View.INVISIBLE, view(R.id.toolbar_bt_back).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.toolbar_bt_menu).getVisibility());
        assertEquals(2, list().getCount());
    }

    @Test
    public void commentSendsOnlyWithTextAndCloses() throws Exception {
        server.comments.clear();
        launch();
        menu(R.id.nav_comment);
        ((EditText) view(R.id.editTextCommtntName)).setText("Ann");
        click(view(R.id.buttonCommentSend));
        assertTrue(server.comments.isEmpty());

        recreate();
        assertEquals("Ann", text(R.id.editTextCommtntName));
        ((EditText) view(R.id.editTextCommentText)).setText("Nice lessons");
        click(view(R.id.buttonCommentSend));
        assertEquals(1, server.comments.size());
        assertEquals("Ann", server.comments.get(0).get("name"));
        assertEquals("Nice lessons", server.comments.get(0).get("text"));
        assertEquals(app.getString(R.string.comment_toas), ShadowToast.getTextOfLatestToast());
        assertNull(view(R.id.buttonCommentSend));
        assertEquals(View.INVISIBLE, view(R.id.toolbar_bt_back).getVisibility());

        menu(R.id.nav_comment);
        click(view(R.id.buttonCommentClose));
        assertNull(view(R.id.buttonCommentClose));
        assertEquals(1, server.comments.size());
    }

    @Test
    public void noInternetShowsDialogAndOkRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be put back before the retry.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_error_no_internet), text(dialog.findViewById(android.R.id.content), R.id.my_dialog_info_text));
        shadowOf(cm).setActiveNetworkInfo(connected);
        click(dialog.findViewById(R.id.my_dialog_info_ok));
        assertFalse(dialog.isShowing());
        assertEquals(2, list().getCount());
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        storeCatalog(99, "Gone");
        launch();
        open(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Unknown catalog 99", text(dialog.findViewById(android.R.id.content), R.id.my_dialog_info_text));
    }

    @Test
    public void packageUpdateRegistersThePushIdWithTheServer() throws Exception {
        server.gcm.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        Host.settle();
        assertEquals(1, server.gcm.size());
        assertTrue(server.gcm.get(0).get("gcm").startsWith("YOUR_GCM_SENDER_ID:"));
        String key = app.getSharedPreferences(ISharePref.SP_KEY_KEYSTONE, Context.MODE_PRIVATE).getString(ISharePref.SP_KEY_TOKEN, "");
        assertEquals(key, server.gcm.get(0).get("key"));

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", ""));
        Host.settle();
        assertEquals(1, server.gcm.size());
    }
}
