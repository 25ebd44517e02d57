/*
 * Drives StatsPopupHelper directly on a started activity and checks what each popup writes to the
 * preferences or shows. The popups tested are the level picker, the message popup with its
 * purchase button, the upgrade popup, and the user level dialog that fills the helper's item list.
 */
package com.jallevo.eumillions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.MessageHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class PopupTest extends AppTest {

    @Test
    public void levelPickerAppliesOnlyMovedLevels() {
        MainActivityFragment activity = start();
        // Pressing OK with no bar moved closes the popup and writes no levelA7 key.
        StatsPopupHelper.showLevelPicker(activity, MainActivityFragment.appConfig, null, null, 2, 3, 7);
        popup().getContentView().findViewById(R.id.popupOk).performClick();
        assertFalse(popup().isShowing());
        assertFalse(CommonUtils.getPreferences(activity).contains("levelA7"));
        StatsPopupHelper.showLevelPicker(activity, MainActivityFragment.appConfig, null, null, 2, 3, 7);
        ((SeekBar) popup().getContentView().findViewById(R.id.popupFirstBar)).setProgress(5);
        popup().getContentView().findViewById(R.id.popupOk).performClick();
        assertEquals(5, CommonUtils.getPreferences(activity).getInt("levelA7", 0));
        assertEquals(3, CommonUtils.getPreferences(activity).getInt("levelB7", 0));
    }

    @Test
    public void messageAndUpgradePopupsLeadToThePurchaseOptions() {
        MainActivityFragment activity = start();
        StatsPopupHelper helper = new StatsPopupHelper(activity, MainActivityFragment.DATABASE,
                MainActivityFragment.appConfig, MainActivityFragment.billingManager, null, null);
        helper.showMessage("Filters need level 3", MessageHelper.MessageType.WARNING);
        assertEquals("Filters need level 3", popupText());
        // The purchase button closes the message popup and opens a dialog with 3 purchase options.
        popup().getContentView().findViewById(R.id.filtersWindowPurchase).performClick();
        assertFalse(popup().isShowing());
        assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());

        // With one entry {1 → "1 to 50"}, the popup text is "Numbers", then ":", then a line
        // break, then "1 to 50".
        helper.showUpgradePopup(Collections.singletonMap(1, "1 to 50"), "Out of bounds", "Numbers", ":", "");
        assertEquals("Numbers:\n1 to 50", popupText());
        assertEquals("Upgrade to version 9999 for every statistic.",
                ((TextView) popup().getContentView().findViewById(R.id.popupWindowTvUpgrade)).getText().toString());
        // Clearing the recorded dialogs makes sure the dialog checked next was opened by the
        // upgrade button and not by the earlier purchase button.
        ShadowDialog.reset();
        popup().getContentView().findViewById(R.id.popupWindowBtnUpgrade).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void userLevelDialogPutsTheLevelsItemsIntoTheHelper() {
        MainActivityFragment activity = start();
        StatsPopupHelper helper = new StatsPopupHelper(activity, MainActivityFragment.DATABASE,
                MainActivityFragment.appConfig, MainActivityFragment.billingManager, null, null);
        // For level 2 the helper holds 4 items. The item at index 1 is available and the item at
        // index 2 is not, and the popup title shows the level.
        helper.showUpgradeDialog(2, "", "", false, false);
        assertEquals(4, helper.getItems().size());
        assertTrue(helper.getItems().get(1).available);
        assertFalse(helper.getItems().get(2).available);
        assertEquals("Your level: 2", ((TextView) popup().getContentView().findViewById(R.id.popupTitle)).getText().toString());
    }
}
