/*
 * Checks that the app opens on the draw list and that each navigation button replaces the screen
 * and the title.
 */
package com.jallevo.eumillions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

public class NavigationTest extends AppTest {

    @Test
    public void startsOnTheDrawListAndOpensEachScreen() throws Exception {
        MainActivityFragment activity = start();
        assertEquals("Draws", ((TextView) view(activity, R.id.mainTitle)).getText().toString());
        assertNotNull(view(activity, R.id.drawList));
        LinearLayout navigation = (LinearLayout) view(activity, R.id.navBar);
        // Each pair holds a navigation button index and a view id that only that screen's layout
        // holds. The last pair goes back to index 0 to prove the draw list can be reopened.
        int[][] screens = {{1, R.id.combList}, {2, R.id.numbers_stats_main_layout}, {3, R.id.btnBackup}, {0, R.id.drawList}};
        String[] titles = {"Combinations", "Shared numbers", "Data", "Draws"};
        for (int i = 0; i < screens.length; i++) {
            ((Button) navigation.getChildAt(screens[i][0])).performClick();
            // Without running the pending transaction, the views of the new screen would not be
            // present yet for the assertion.
            activity.getFragmentManager().executePendingTransactions();
            assertNotNull(view(activity, screens[i][1]));
            assertEquals(titles[i], ((TextView) view(activity, R.id.mainTitle)).getText().toString());
        }
    }
}
