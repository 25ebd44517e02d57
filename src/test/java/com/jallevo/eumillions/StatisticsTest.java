/*
 * Tests the combinations screen, which is navigation button 1 and lists 5 odd/even allocations
 * computed from the local draws. The tests cover the first order and re-sorting by header taps,
 * exporting to a file, the details popup that stays behind a purchase the billing stub never
 * completes, the details list when every product counts as owned, and the upgrade button that
 * opens the purchase options.
 */
package com.jallevo.eumillions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import billing.BillingHelper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class StatisticsTest extends AppTest {

    private static MainActivityFragment openCombinations() throws Exception {
        MainActivityFragment activity = show(startLoaded(), 1);
        // The screen is ready when all 5 allocation rows are listed.
        waitFor(() -> rows(activity, R.id.combList) == 5);
        return activity;
    }

    @Test
    public void listsTheAllocationsByLastDrawAndResortsOnHeaderTaps() throws Exception {
        MainActivityFragment activity = openCombinations();
        assertEquals("0 odd / 5 even 2 9", row(activity, R.id.combList, 0));
        assertEquals("2 odd / 3 even 15 40", row(activity, R.id.combList, 4));
        // Two taps on the times header put the "2 odd / 3 even" row first. A tap on the allocation
        // header then puts "0 odd / 5 even" first again. Each change is waited for, because the
        // list updates through the main looper.
        view(activity, R.id.combHeaderTimes).performClick();
        view(activity, R.id.combHeaderTimes).performClick();
        waitFor(() -> row(activity, R.id.combList, 0).equals("2 odd / 3 even 15 40"));
        view(activity, R.id.combHeaderAllocation).performClick();
        waitFor(() -> row(activity, R.id.combList, 0).equals("0 odd / 5 even 2 9"));
        shadowOf(activity).clickMenuItem(R.id.actionBar_exportData);
        // The export writes one line per allocation, which gives 5 lines.
        assertEquals(5, Files.readAllLines(new File(activity.getExternalFilesDir(null), "statistics.txt").toPath()).size());
    }

    @Test
    public void detailsStayBehindThePurchaseWhichStaysUnpaid() throws Exception {
        MainActivityFragment activity = openCombinations();
        ListView list = (ListView) view(activity, R.id.combList);
        // The item view comes from the adapter itself, so the click runs the same listener as a
        // tap on row 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(popup().isShowing());
        assertEquals("The draws of each combination come with the full version.", popupText());
        popup().getContentView().findViewById(R.id.filtersWindowPurchase).performClick();
        assertFalse(popup().isShowing());
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, options.getListView().getAdapter().getCount());
        // Choosing the third option (position 2) ends with a "not completed" toast, while
        // billingManager stays true.
        options.getListView().performItemClick(null, 2, 2);
        assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivityFragment.billingManager);
    }

    @Test
    public void boughtAppListsTheDrawsOfTheClickedAllocation() throws Exception {
        // The billing helper is a static field, so this override would leak into later tests. The
        // finally block puts a new default BillingHelper back even when an assertion fails.
        MainActivityFragment.billingHelper = new BillingHelper() {
            @Override
            public boolean isOwned(String product) {
                return true;
            }
        };
        try {
            MainActivityFragment activity = openCombinations();
            ListView list = (ListView) view(activity, R.id.combList);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            AlertDialog draws = (AlertDialog) ShadowDialog.getLatestDialog();
            // With every product owned, the click on row 0 opens a dialog that lists that
            // allocation's 2 draws instead of the purchase popup.
            assertEquals(2, draws.getListView().getAdapter().getCount());
            assertTrue(draws.getListView().getAdapter().getItem(0).toString().startsWith("9 "));
        } finally {
            MainActivityFragment.billingHelper = new BillingHelper();
        }
    }

    @Test
    public void upgradeButtonOpensThePurchaseOptions() throws Exception {
        MainActivityFragment activity = openCombinations();
        assertEquals(View.VISIBLE, view(activity, R.id.upgradeMsgContainer).getVisibility());
        assertEquals("Upgrade to version 9999 for every statistic.",
                ((TextView) view(activity, R.id.popupWindowTvUpgrade)).getText().toString());
        view(activity, R.id.popupWindowBtnUpgrade).performClick();
        // The first purchase option names level 2 and the combination details it unlocks.
        assertEquals("Level 2: combination details",
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
    }
}
