/*
 * Base class for the Robolectric tests of the app. Before each test class it finds a free local
 * port and starts stubs/LotteryServer.java in a separate JVM on that port. Before each test it
 * stores the server's URL in the app preferences, so the value is in place before a test starts an
 * activity. The static helpers start the activity, open screens and run the main looper until a
 * condition holds. Others read list rows, count or change rows of the app database through
 * short-lived connections, and drive the latest popup or dialog.
 */
package com.jallevo.eumillions;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.StatsRow;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server of stubs/ for a test class and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Server process shared by every test of one class; it is created in startServer and destroyed
     * in stopServer.
     */
    static Process server;
    static String serverUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port. The socket is closed before the child
        // process starts so that the child can bind the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Starts the same Java installation that runs the tests and hands it the single source
        // file and the port number. Standard error is merged into standard output so that one
        // reader sees either stream.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LotteryServer.java",
                String.valueOf(port)).redirectErrorStream(true).start();
        // Blocks until the child writes its first line or closes its output, so tests do not begin
        // before the server has printed anything. The content of that line is never checked.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        serverUrl = "http://127.0.0.1:" + port;
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void pointAtServer() {
        // commit() writes the preference synchronously, so the URL is stored before the test body
        // runs.
        CommonUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("serverUrl", serverUrl).commit();
    }

    static MainActivityFragment start() {
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        ActivityController<MainActivityFragment> controller = Robolectric.buildActivity(MainActivityFragment.class).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks first and then sleeps, so a condition that already holds costs no wait. Otherwise
        // there are at most 500 rounds of 20 ms, about 10 seconds in all, each followed by running
        // the tasks posted to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition that still fails after the last round fails the test with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    static View view(MainActivityFragment activity, int id) {
        return activity.findViewById(id);
    }

    /** The app started, with the draws list loaded from the stand-in server. */
    static MainActivityFragment startLoaded() throws InterruptedException {
        MainActivityFragment activity = start();
        waitFor(() -> rows(activity, R.id.drawList) > 0);
        return activity;
    }

    /** Opens the screen of the navigation button at index. */
    static MainActivityFragment show(MainActivityFragment activity, int index) {
        ((LinearLayout) view(activity, R.id.navBar)).getChildAt(index).performClick();
        // Runs the fragment transaction started by the click at once, so the new screen's views
        // can be found right away.
        activity.getFragmentManager().executePendingTransactions();
        return activity;
    }

    static int rows(MainActivityFragment activity, int listId) {
        ListView list = (ListView) view(activity, listId);
        // Returns 0 when the list is not in the current layout or has no adapter yet, so waitFor
        // can poll before loading ends without a NullPointerException.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static String row(MainActivityFragment activity, int listId, int position) {
        Object item = ((ListView) view(activity, listId)).getAdapter().getItem(position);
        // A StatsRow becomes its columns joined by single spaces. For example, columns 7, 10, 5, 2
        // and 5 give "7 10 5 2 5". Any other item uses its toString().
        return item instanceof StatsRow ? String.join(" ", ((StatsRow) item).columns) : item.toString();
    }

    static long count(String where) {
        // A null where counts every row of drawsnumbers. Each call opens and closes its own
        // connection, so nothing stays open between the app's writes and the test's reads.
        SQLiteDatabase db = CommonUtils.openDatabase(RuntimeEnvironment.getApplication(), null, MainActivityFragment.DATABASE);
        long n = DatabaseUtils.queryNumEntries(db, "drawsnumbers", where);
        db.close();
        return n;
    }

    static void sql(String statement) {
        // Runs the statement exactly as written, with no bound arguments, on a fresh connection
        // that is closed afterwards.
        SQLiteDatabase db = CommonUtils.openDatabase(RuntimeEnvironment.getApplication(), null, MainActivityFragment.DATABASE);
        db.execSQL(statement);
        db.close();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String popupText() {
        // Throws if no popup has been shown or if its content has no R.id.popupText view.
        return ((TextView) popup().getContentView().findViewById(R.id.popupText)).getText().toString();
    }

    /** Fills the latest dialog's text fields and presses its positive button. */
    static void answerDialog(String... texts) {
        // Texts go to the dialog's EditText fields in depth-first layout order. Passing more texts
        // than there are fields throws IndexOutOfBoundsException, and fields beyond the texts keep
        // their content.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), fields);
        for (int i = 0; i < texts.length; i++) {
            fields.get(i).setText(texts[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the positive button posted, so its results are visible when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pre-order, depth-first walk that visits children in index order, so fields are collected in
     * the order they appear in the layout.
     */
    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }
}
