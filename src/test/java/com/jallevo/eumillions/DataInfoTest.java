/*
 * Tests the data screen, which is navigation button 3. Each test first loads the draw list from
 * the server, then inserts one user-entered draw 41 (one number row and one joker row with
 * user_input = 1), then opens the screen. The tests cover backing up, deleting and restoring user
 * rows, updating and reinserting the server's draws, and an update attempt without a network.
 */
package com.jallevo.eumillions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DataInfoTest extends AppTest {

    private static MainActivityFragment openDataScreen() throws Exception {
        MainActivityFragment activity = startLoaded();
        // user_input = 1 marks rows the user typed in, so count("user_input = 1") is 1 from here
        // on.
        sql("insert into drawsnumbers (draw_id, draw_date, draw_number, user_input) values (41, '2026-05-26', 9, 1)");
        sql("insert into drawsjokers (draw_id, draw_date, draw_number_joker, user_input) values (41, '2026-05-26', 3, 1)");
        return show(activity, 3);
    }

    @Test
    public void backsUpDeletesAndRestoresTheUserArchive() throws Exception {
        MainActivityFragment activity = openDataScreen();
        // The displayed server is a fixed address, not the serverUrl preference that AppTest
        // writes.
        assertEquals("Version 1.0\nServer: https://lottery.example", ((TextView) view(activity, R.id.dataInfoText)).getText().toString());
        Button restore = (Button) view(activity, R.id.btnRestore);
        Button delete = (Button) view(activity, R.id.btnDeleteUserArchive);
        assertEquals(View.VISIBLE, view(activity, R.id.doInternetUpdate).getVisibility());
        // Restore starts disabled because no backup exists yet. It becomes enabled only after the
        // backup click.
        assertFalse(restore.isEnabled());
        assertTrue(delete.isEnabled());
        view(activity, R.id.btnBackup).performClick();
        assertTrue(restore.isEnabled());
        delete.performClick();
        assertEquals(0, count("user_input = 1"));
        assertFalse(delete.isEnabled());
        restore.performClick();
        assertEquals(1, count("user_input = 1"));
        // Restore brings back only the user's row and leaves all 200 server rows (user_input = 0)
        // as they were.
        assertEquals(200, count("user_input = 0"));
        assertTrue(delete.isEnabled());
    }

    @Test
    public void updatesAndReinsertsFromTheServerKeepingTheUsersDraws() throws Exception {
        MainActivityFragment activity = openDataScreen();
        // 200 server rows for 40 draws is 5 per draw. Removing draws 36 to 40 drops 25 rows, and
        // the update must restore them.
        sql("delete from drawsnumbers where draw_id > 35 and user_input = 0");
        view(activity, R.id.doInternetUpdate).performClick();
        waitFor(() -> count("user_input = 0") == 200);
        // Every server row gets a number no draw holds. The reinsert then has to replace all 200
        // rows from the server for count("draw_number = 99") to fall to 0, while the user's row
        // survives.
        sql("update drawsnumbers set draw_number = 99 where user_input = 0");
        view(activity, R.id.btnReInsertDrawData).performClick();
        waitFor(() -> count("user_input = 0") == 200 && count("draw_number = 99") == 0);
        assertEquals(1, count("user_input = 1"));
    }

    @Test
    public void offlineUpdateOnlyTellsTheUser() throws Exception {
        MainActivityFragment activity = openDataScreen();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sql("delete from drawsnumbers where draw_id > 35");
        view(activity, R.id.doInternetUpdate).performClick();
        assertEquals("No internet connection\nConnect to the internet and try again.", ShadowToast.getTextOfLatestToast());
        // Gives a wrongly started background download time to run. The count must stay at 200
        // minus the 25 deleted rows of draws 36 to 40, which is 175.
        Thread.sleep(300);
        assertEquals(175, count("user_input = 0"));
    }
}
