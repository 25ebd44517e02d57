/*
 * The launcher activity. It builds the game's AppConfig, shows the main layout with a button for
 * each of the app's screens (draw list, combination statistics, shared numbers, data management)
 * and opens the draw list. The screens reach it through its static members and, cast from their
 * activity, through its instance methods.
 */
package com.jallevo.eumillions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevo.educatednumbers.AppConfig;
import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.ConnectionDetector;
import com.jallevo.educatednumbers.DataManager;
import com.jallevo.educatednumbers.DrawList;
import com.jallevo.educatednumbers.DrawListListener;
import com.jallevo.educatednumbers.NavigationState;
import com.jallevo.educatednumbers.ScreenConfiguration;
import com.jallevo.educatednumbers.ScreenLayout;

import billing.BillingHelper;

/**
 * onCreate must run before the static helpers, because they read appContext and appConfig.
 */
public class MainActivityFragment extends Activity {

    static final String DATABASE = "jallevo.eumillions.db";
    static final String SERVER = "https://lottery.example";
    /**
     * Screen ids are indexes into nav_drawer_items. showScreen maps 3, 5 and 7 to their own
     * screens and any other id, such as 9, to data management.
     */
    private static final int[] SCREENS = {3, 5, 7, 9};

    /**
     * Set in onCreate and read by the screens; it is null until the activity is first created.
     */
    static AppConfig appConfig;
    static ScreenLayout screenLayout;
    static BillingHelper billingHelper = new BillingHelper();
    /** True while nothing is bought: purchases stay locked. */
    static boolean billingManager = true;
    /** How many of the billing products are owned. */
    static int purchaseState;
    /**
     * The draw list's line handler writes each line into the database it is given, through a new
     * DrawDatabaseWriter.
     */
    static DrawList.Options drawListOptions =
            new DrawList.Options((db, line) -> new DrawDatabaseWriter(db).replaceDrawFromString(line));
    /**
     * The application context, used by getAppVersion, isInternetAvailable, getRegistrationId and
     * the loader, so none of them holds the activity.
     */
    private static Context appContext;
    private final NavigationState navigationState = new NavigationState();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        appConfig = new ScreenHelper().buildScreen(3, this, new ScreenConfiguration(ScreenHelper.getColors(this)));
        screenLayout = appConfig.layout;
        // Purchase state is read before any screen is shown, so the first screen gets the right
        // locked value.
        prepareForPurchase();
        setContentView(appConfig.settings.mainLayout);
        String[] titles = getResources().getStringArray(R.array.nav_drawer_items);
        LinearLayout navigation = findViewById(R.id.navBar);
        for (final int screen : SCREENS) {
            Button button = new Button(this);
            button.setText(titles[screen]);
            button.setOnClickListener(v -> showScreen(screen));
            // A width of 0 with weight 1 gives each button an equal share of the bar.
            navigation.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // Only on a fresh start: after recreation the fragment manager restores the screen that
        // was shown, and showing the draw list again would replace it.
        if (savedInstanceState == null) {
            showScreen(3);
        }
    }

    void showScreen(int screen) {
        Fragment fragment = screen == 3 ? new DrawListFragment() : screen == 5 ? new StatisticsFragment()
                : screen == 7 ? new NumbersStatsFragment() : new DataInfoFragment();
        // replace removes whatever screen is in mainContent. commit is carried out later, so the
        // new fragment is not yet there when this returns.
        getFragmentManager().beginTransaction().replace(R.id.mainContent, fragment).commit();
    }

    /** Titles the screen from nav_drawer_items; the flag is not used here. */
    void setCurrentScreen(int screen, boolean flag) {
        navigationState.screenId = screen;
        String title = getResources().getStringArray(R.array.nav_drawer_items)[screen];
        setTitle(title);
        // The title is set on both the window and the layout's own title view.
        getTitleView().setText(title);
    }

    TextView getTitleView() {
        return findViewById(R.id.mainTitle);
    }

    NavigationState getNavigationState() {
        // locked is refreshed on every call, so it reflects the latest prepareForPurchase.
        navigationState.locked = billingManager;
        return navigationState;
    }

    static String getMainTable() {
        return "drawsnumbers";
    }

    static String getArchiveTable() {
        return "drawsjokers";
    }

    static String getAppVersion() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version is returned when the package cannot be found.
            return "";
        }
    }

    /** No analytics service here: the screen is logged. */
    static void trackScreen(Context context, String screenName) {
        CommonUtils.log("trackScreen", screenName);
    }

    static boolean isInternetAvailable() {
        return new ConnectionDetector(appContext).isConnected();
    }

    /** The stats service knows the user by the registration id. */
    static boolean isServiceAvailable() {
        // The id stays empty until NotificationHelper has stored a token the server accepted.
        return !getRegistrationId().isEmpty();
    }

    static String getRegistrationId() {
        return CommonUtils.getPreferences(appContext).getString("registrationId", "");
    }

    /** Reads again what is owned. */
    void prepareForPurchase() {
        // The count is rebuilt from zero, so calling this again after a purchase gives the current
        // number. With nothing owned, billingManager becomes true and purchases stay locked.
        purchaseState = 0;
        for (String product : BillingHelper.PRODUCTS) {
            purchaseState += billingHelper.isOwned(product) ? 1 : 0;
        }
        billingManager = purchaseState == 0;
    }

    /** Keeps the two levels under the code. */
    void applyLevels(int levelA, int levelB, int code) {
        // Keys combine the name and the code, so code 2 stores levelA2 and levelB2.
        CommonUtils.getPreferences(this).edit().putInt("levelA" + code, levelA).putInt("levelB" + code, levelB).apply();
    }

    /** Loads the draws after lastDrawId (after the newest stored one when negative), then runs done. */
    private void loadDrawsFromServer(final int lastDrawId, final boolean reinsert, final Runnable done) {
        // THREAD_POOL_EXECUTOR lets this task run without waiting behind other AsyncTasks on the
        // serial default executor.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                SQLiteDatabase db = CommonUtils.openDatabase(appContext, appConfig, DATABASE);
                try {
                    // Only rows with user_input 0 are deleted, so draws the user entered remain.
                    if (reinsert) {
                        db.delete(getMainTable(), "user_input = ?", new String[]{"0"});
                        db.delete(getArchiveTable(), "user_input = ?", new String[]{"0"});
                    }
                    // An id of 0 fetches from the start after the delete. A negative id asks for
                    // draws after the newest stored one.
                    return DrawList.fetchDraws(appContext, db, SERVER, lastDrawId >= 0 ? lastDrawId : DrawList.latestDrawId(db));
                } finally {
                    db.close();
                }
            }

            @Override
            protected void onPostExecute(Integer count) {
                // A negative count from fetchDraws shows the problem text; otherwise the count is
                // formatted into newDrawsLoaded.
                Toast.makeText(appContext, count < 0 ? getString(R.string.unknownProblemText)
                        : getString(R.string.newDrawsLoaded, count), Toast.LENGTH_LONG).show();
                // done runs on the UI thread after the toast, whatever the result.
                done.run();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void checkRemoteForNewDraw(Activity activity, int latestDrawId, View rootView, boolean loadEnabled) {
        // With loading off, nothing happens, not even a toast.
        if (loadEnabled) {
            loadDrawsFromServer(latestDrawId, false, () -> {
                // The screen is looked up only when loading ends, so after a switch during loading
                // it reloads only if the new screen is a DrawListListener.
                Fragment screen = getFragmentManager().findFragmentById(R.id.mainContent);
                if (screen instanceof DrawListListener) {
                    ((DrawListListener) screen).loadDraws();
                }
            });
        }
    }

    void updateFromInternet(Activity activity, DataManager dataHelper, Button btnBackup, Button btnRestore,
                            Button btnDeleteUserArchive) {
        // -1 loads the draws after the newest stored one, then the data buttons are refreshed.
        loadDrawsFromServer(-1, false, () -> dataHelper.initButtons(btnBackup, btnRestore, btnDeleteUserArchive));
    }

    /** Deletes the official draws and loads all of the server's again; each parameter may be null. */
    void reinsertDrawData(DataManager dataHelper, Button btnBackup, Button btnRestore, Button btnDeleteUserArchive) {
        loadDrawsFromServer(0, true, () -> {
            if (dataHelper != null) {
                dataHelper.initButtons(btnBackup, btnRestore, btnDeleteUserArchive);
            }
        });
    }
}
