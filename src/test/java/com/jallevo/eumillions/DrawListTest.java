/*
 * Tests the draw list that the app shows at start: the first page of server draws, searching by
 * numbers, adding a draw by hand, checking the server for newer draws, and exporting the list to a
 * file in the app's external files directory.
 */
package com.jallevo.eumillions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class DrawListTest extends AppTest {

    @Test
    public void listsTheNewestPageOfTheServersDraws() throws Exception {
        MainActivityFragment activity = startLoaded();
        // The list shows one page of 30 draws, newest first, while all 200 server rows (5 per draw
        // for 40 draws) are stored.
        assertEquals(30, rows(activity, R.id.drawList));
        // Draw 40 with main numbers 12 17 23 30 32, then "+" set off by two spaces on each side,
        // then bonus numbers 5 and 7.
        assertTrue(row(activity, R.id.drawList, 0).matches("40 .*12 17 23 30 32  \\+  5 7"));
        assertEquals(200, count("user_input = 0"));
    }

    @Test
    public void searchListsTheDrawsHoldingTheNumbers() throws Exception {
        MainActivityFragment activity = startLoaded();
        shadowOf(activity).clickMenuItem(R.id.actionBar_search);
        // The search dialog takes comma-separated numbers. Every listed row must hold both 17 and
        // 30, each set off by spaces.
        answerDialog("17, 30");
        assertTrue(rows(activity, R.id.drawList) >= 1);
        for (int i = 0; i < rows(activity, R.id.drawList); i++) {
            assertTrue(row(activity, R.id.drawList, i).matches(".* 17 .* 30 .*"));
        }
    }

    @Test
    public void addsAValidDrawRefusesABadOneAndShowsAStoredOne() throws Exception {
        MainActivityFragment activity = startLoaded();
        shadowOf(activity).clickMenuItem(R.id.actionBar_addNewDraw);
        // The fields are, in order, draw id, date, five main numbers and two bonus numbers. The
        // value 51 is out of range, so the app refuses the draw with a message dialog instead of
        // storing it.
        answerDialog("41", "2026-05-26", "1 2 3 4 51", "1 2");
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                .contains("5 different numbers from 1 to 50"));
        shadowOf(activity).clickMenuItem(R.id.actionBar_addNewDraw);
        answerDialog("41", "2026-05-26", "1 2 3 4 5", "11 12");
        waitFor(() -> row(activity, R.id.drawList, 0).startsWith("41 "));
        // The accepted draw 41 is stored as one user row per main number, which gives 5 rows.
        assertEquals(5, count("user_input = 1"));
        shadowOf(activity).clickMenuItem(R.id.actionBar_addNewDraw);
        // Draw 40 already exists from the server, so instead of a new draw the app shows the
        // stored one in a popup.
        answerDialog("40", "2026-05-22", "1 2 3 4 5", "11 12");
        assertTrue(popup().isShowing());
        assertTrue(popupText().startsWith("Draw 40: an official draw\n40 "));
    }

    @Test
    public void checksTheServerForNewerDrawsAndExports() throws Exception {
        MainActivityFragment activity = startLoaded();
        // Dropping draws 39 and 40 and reloading makes 38 the newest listed draw. The menu check
        // must then fetch 39 and 40 from the server again.
        sql("delete from drawsnumbers where draw_id > 38");
        DrawListFragment screen = (DrawListFragment) activity.getFragmentManager().findFragmentById(R.id.mainContent);
        screen.loadDraws();
        waitFor(() -> row(activity, R.id.drawList, 0).startsWith("38 "));
        shadowOf(activity).clickMenuItem(R.id.actionBar_checkRemoteForNewDraw);
        waitFor(() -> row(activity, R.id.drawList, 0).startsWith("40 "));
        shadowOf(activity).clickMenuItem(R.id.actionBar_exportData);
        // The exported file holds 40 lines, one per draw.
        assertEquals(40, Files.readAllLines(new File(activity.getExternalFilesDir(null), "draws.txt").toPath()).size());
    }
}
