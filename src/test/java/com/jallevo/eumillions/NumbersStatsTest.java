/*
 * Tests the shared numbers screen, which is navigation button 2. With a registration id stored,
 * the screen fetches per-number share counts from the server and merges them with statistics from
 * the local draws. The tests cover the merged rows and title, sorting by tapped column headers,
 * the alert shown after a failed fetch, and an activity recreated while a fetch is pending.
 */
package com.jallevo.eumillions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.jallevo.educatednumbers.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class NumbersStatsTest extends AppTest {

    private static MainActivityFragment openSharedNumbers() throws Exception {
        // The registration id must be stored before the screen opens, because the screen's fetch
        // sends it to the server.
        CommonUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("registrationId", "t1").commit();
        return show(startLoaded(), 2);
    }

    @Test
    public void mergesTheSharedCountsWithTheLocalDraws() throws Exception {
        MainActivityFragment activity = openSharedNumbers();
        // The merged list is complete when it holds 62 rows.
        waitFor(() -> rows(activity, R.id.numbers_stats_main_layout) == 62);
        // number 7: shared by 5 users, last drawn 10 draws ago, 5 times, twice in the last 20
        assertEquals("7 10 5 2 5", row(activity, R.id.numbers_stats_main_layout, 0));
        assertTrue(row(activity, R.id.numbers_stats_main_layout, 50).startsWith("11 "));
        assertEquals("Shared numbers - draw 40", ((TextView) view(activity, R.id.mainTitle)).getText().toString());
        assertEquals(View.VISIBLE, view(activity, R.id.tViewStatsTotalHotCold).getVisibility());
    }

    @Test
    public void sortsByTheTappedColumn() throws Exception {
        MainActivityFragment activity = openSharedNumbers();
        waitFor(() -> rows(activity, R.id.numbers_stats_main_layout) == 62);
        TextView number = (TextView) view(activity, R.id.tViewStatsNumber);
        // The first tap on the number header sorts ascending and adds a ▲ (U+25B2) to the header.
        // A second tap reverses the order, so 50 comes first.
        number.performClick();
        assertTrue(row(activity, R.id.numbers_stats_main_layout, 0).startsWith("1 "));
        assertEquals("No. \u25B2", number.getText().toString());
        number.performClick();
        assertTrue(row(activity, R.id.numbers_stats_main_layout, 0).startsWith("50 "));
        // Tapping another column removes the arrow from the number header. The first row then has
        // delay 0, which is number 12.
        view(activity, R.id.tViewStatsDelay).performClick();
        assertEquals("No.", number.getText().toString());
        assertTrue(row(activity, R.id.numbers_stats_main_layout, 0).startsWith("12 0 "));
    }

    @Test
    public void failedFetchShowsTheAlert() throws Exception {
        MainActivityFragment activity = openSharedNumbers();
        // Nothing listens on port 1 of the local host, so the next fetch fails.
        CommonUtils.getPreferences(activity).edit().putString("serverUrl", "http://127.0.0.1:1").commit();
        // Calls the fragment's menu handler directly with a RoboMenuItem carrying the refresh id,
        // instead of going through the activity menu.
        activity.getFragmentManager().findFragmentById(R.id.mainContent).onOptionsItemSelected(
                new RoboMenuItem(R.id.actionBar_userSharedNumbersRefresh));
        waitFor(() -> "Problem".equals(String.valueOf(Shadow.<ShadowAlertDialog>extract(ShadowDialog.getLatestDialog()).getTitle())));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRotationDuringTheFetchLoadsTheScreenAgain() throws Exception {
        CommonUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("registrationId", "t1").commit();
        ActivityController<MainActivityFragment> controller = Robolectric.buildActivity(MainActivityFragment.class).setup();
        waitFor(() -> rows(controller.get(), R.id.drawList) > 0);
        // the first screen's fetch finishes, and its result waits, while the activity is made again
        List<Runnable> fetches = new ArrayList<>();
        // AsyncTask work is queued in the list instead of being run, so the test decides when each
        // background part runs.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        show(controller.get(), 2);
        // Runs the background part of the first fetch. Its result is then posted to the main
        // looper, which is not idled before the recreate, so the result arrives after the activity
        // has been made again.
        fetches.remove(0).run();
        controller.recreate();
        // Runs whatever fetches the recreated activity queued. The new screen must still end up
        // with all 62 rows.
        fetches.forEach(Runnable::run);
        MainActivityFragment activity = controller.get();
        waitFor(() -> rows(activity, R.id.numbers_stats_main_layout) == 62);
    }
}
