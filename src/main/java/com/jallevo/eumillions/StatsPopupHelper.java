/*
 * Builds popups for level picking, messages, filters and upgrades on top of PopupFactory, and
 * wires their buttons to the purchase options. The instance methods share the context, database
 * name, config and purchase arguments given to the constructor. Each purchase click handler closes
 * its popup, casts the context to MainActivityFragment, calls prepareForPurchase and then
 * PopupFactory.showPurchaseOptions with the saved user level. The three upgrade methods add the
 * same upgrade message and button when the config's upgrade version is above zero, and hide that
 * container otherwise. The class also acts as the item holder passed to the user-level popup.
 */
package com.jallevo.eumillions;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallevo.educatednumbers.AppConfig;
import com.jallevo.educatednumbers.ItemsHolder;
import com.jallevo.educatednumbers.ListItem;
import com.jallevo.educatednumbers.MessageHelper;
import com.jallevo.educatednumbers.PopupFactory;
import com.jallevo.educatednumbers.CommonUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;

public class StatsPopupHelper implements ItemsHolder {
    /**
     * Must be a MainActivityFragment: every purchase click handler casts it, and any other Context
     * would throw ClassCastException when a button is tapped.
     */
    private Context context;
    private String databaseName;
    private AppConfig appState;
    /**
     * isLocked, selectionIds and anchorView are used only as arguments forwarded unchanged to
     * showPurchaseOptions.
     */
    private boolean isLocked;
    private int selectionIds[];
    View anchorView;

    /**
     * Read and replaced only through the ItemsHolder methods; this class never fills it itself.
     */
    private ArrayList<ListItem> items;

    @Override
    public ArrayList<ListItem> getItems() {
        return items;
    }

    @Override
    public void setItems(ArrayList<ListItem> items) {
        this.items = items;
    }

    StatsPopupHelper(Context context, String databaseName, AppConfig appState, boolean isLocked, int[] selectionIds, View anchorView){
        this.context = context;
        this.databaseName = databaseName;
        this.appState = appState;
        this.isLocked = isLocked;
        this.selectionIds = selectionIds;
        this.anchorView = anchorView;
    }


    /**
     * Static, so it works without an instance; the context must still be a MainActivityFragment
     * for the OK handler's cast. The initial levels are copied to finals so that the handler can
     * compare them with the bars' final positions.
     */
    static void showLevelPicker(final Context context,
                                final AppConfig appState,
                                final ScrollView hosterView, final TextView hosterButton,
                                int levelA, int levelB, final int code) {
        final int initialA = levelA;
        final int initialB = levelB;
        final PopupFactory.LevelPopup popWrapper = PopupFactory.createLevelPickerPopup(context, appState, hosterView, hosterButton, initialA, initialB);

        popWrapper.okButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only applies the levels when the user changed them
                        if (initialA != popWrapper.firstBar.getProgress()
                                || initialB != popWrapper.secondBar.getProgress())
                            ((MainActivityFragment) context).applyLevels(
                                    popWrapper.firstBar.getProgress(), popWrapper.secondBar.getProgress(), code);
                        // The popup closes on OK whether or not the levels changed. For example,
                        // with initial levels 3 and 5 and bars at 3 and 6, applyLevels(3, 6, code)
                        // runs first, while bars left at 3 and 5 just close it.
                        popWrapper.window.dismiss();
                    }
                }
        );
    }

    /**
     * Shows a message popup through PopupFactory with a listener that opens the purchase options;
     * PopupFactory.showMessage decides which control receives that listener.
     */
    void showMessage(String message, MessageHelper.MessageType msgType){

        final PopupFactory.PopupHolder popWrapper = PopupFactory.createMessagePopup(context, null);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWrapper.window.dismiss();

                MainActivityFragment fragment = (MainActivityFragment) StatsPopupHelper.this.context;

                // prepareForPurchase runs before showPurchaseOptions, and the saved user level
                // falls back to 1 when none is stored.
                fragment.prepareForPurchase();
                PopupFactory.showPurchaseOptions(context, fragment, MainActivityFragment.billingHelper, isLocked, selectionIds, CommonUtils.getPreferences(StatsPopupHelper.this.context).getInt("savedUserLevel", 1), anchorView);
            }
        };

        PopupFactory.showMessage(context, appState,
                databaseName, popWrapper,
                clickListener, message, msgType, MainActivityFragment.billingHelper );

    }



    /**
     * Sets only the purchase button's listener and returns the holder, so the caller can work with
     * the filters popup.
     */
    PopupFactory.PopupHolder showPurchasePopup(){
        final PopupFactory.PopupHolder popWrapper = PopupFactory.createFiltersPopup(context);
        popWrapper.view.findViewById(R.id.filtersWindowPurchase).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWrapper.window.dismiss();

                    MainActivityFragment fragment = (MainActivityFragment) StatsPopupHelper.this.context;

                    fragment.prepareForPurchase();
                    PopupFactory.showPurchaseOptions(context, fragment, MainActivityFragment.billingHelper, isLocked, selectionIds, CommonUtils.getPreferences(StatsPopupHelper.this.context).getInt("savedUserLevel", 1), anchorView);
                }
            }
        );

        return popWrapper;

    }


    /**
     * Builds the bounds popup from the given map and messages, then adds or hides the upgrade
     * section.
     */
    void showUpgradePopup(Map<Integer, String> validatedBoundsMap,
                                 String message, String appVersionOptionText,
                                 String messageOption, String messageOptionform){

        final PopupFactory.PopupHolder popWrapper = PopupFactory.showBoundsPopup(context, appState, databaseName, validatedBoundsMap, message, appVersionOptionText, messageOption, messageOptionform, MainActivityFragment.billingHelper);


        // When the config has an upgrade version, the upgrade container is shown with a message
        // and a button; otherwise it is hidden.
        if (appState.screen.upgradeVersion > 0) {
            LinearLayout upgradeMsgContainer = (LinearLayout) popWrapper.view
                    .findViewById(R.id.upgradeMsgContainer);
            upgradeMsgContainer.setVisibility(View.VISIBLE);

            TextView popupWindowTvUpgrade = (TextView) popWrapper.view
                    .findViewById(R.id.popupWindowTvUpgrade);
            // MessageFormat formats the version with the locale's number rules, so a value of 1200
            // would read 1,200 in an English locale.
            popupWindowTvUpgrade.setText(MessageFormat.format(context.getString(R.string.purchaseMsgToUpgradeVersion),appState.screen.upgradeVersion));
            Button btnUpgrade = (Button) popWrapper.view
                    .findViewById(R.id.popupWindowBtnUpgrade);
            btnUpgrade.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popWrapper.window.dismiss();
                    MainActivityFragment fragment = (MainActivityFragment) StatsPopupHelper.this.context;


                    fragment.prepareForPurchase();
                    PopupFactory.showPurchaseOptions(context, fragment, MainActivityFragment.billingHelper, isLocked, selectionIds, CommonUtils.getPreferences(StatsPopupHelper.this.context).getInt("savedUserLevel", 1), anchorView);
                }
            });
        } else {
            popWrapper.view.findViewById(R.id.upgradeMsgContainer)
                    .setVisibility(View.GONE);
        }
    }


    /**
     * Works like showUpgradePopup but on the alternate bounds popup, which also takes hideOkBtn.
     * It passes the strings in a different order (appVersionOptionText, messageOptionform,
     * message, messageOption), so check showBoundsPopupAlt's parameters when editing this call.
     */
    void showUpgradePopupAlt(Map<Integer, String> validatedBoundsMap,
                                   String message, String appVersionOptionText, String messageOption,
                                   String messageOptionform, boolean hideOkBtn) {
        final PopupFactory.PopupHolder popWrapper = PopupFactory.showBoundsPopupAlt(context, appState, databaseName, validatedBoundsMap, hideOkBtn, appVersionOptionText, messageOptionform, message, messageOption, MainActivityFragment.billingHelper);

        if (appState.screen.upgradeVersion > 0) {
            LinearLayout upgradeMsgContainer = (LinearLayout) popWrapper.view
                    .findViewById(R.id.upgradeMsgContainer);
            upgradeMsgContainer.setVisibility(View.VISIBLE);

            TextView popupWindowTvUpgrade = (TextView) popWrapper.view
                    .findViewById(R.id.popupWindowTvUpgrade);
            popupWindowTvUpgrade.setText(MessageFormat.format(context.getString(R.string.purchaseMsgToUpgradeVersion),appState.screen.upgradeVersion));
            Button btnUpgrade = (Button) popWrapper.view
                    .findViewById(R.id.popupWindowBtnUpgrade);
            btnUpgrade.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popWrapper.window.dismiss();

                    MainActivityFragment fragment = (MainActivityFragment) StatsPopupHelper.this.context;

                    fragment.prepareForPurchase();
                    PopupFactory.showPurchaseOptions(context, fragment, MainActivityFragment.billingHelper, isLocked, selectionIds, CommonUtils.getPreferences(StatsPopupHelper.this.context).getInt("savedUserLevel", 1), anchorView);
                }
            });
        } else {
            popWrapper.view.findViewById(R.id.upgradeMsgContainer)
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Passes this helper to the user-level popup as its item holder, adds the same upgrade section
     * as the other upgrade popups and returns the holder to the caller.
     */
    PopupFactory.PopupHolder showUpgradeDialog(int userLevel,
                                   String customMessage, String appVersionOptionText,
                                   boolean customMode, boolean noMessageTitle) {

        final PopupFactory.PopupHolder popWrapper = PopupFactory.showUserLevelPopup(
                context, appState,
                databaseName, this, MainActivityFragment.billingHelper,
                userLevel,
                customMessage, appVersionOptionText,
                customMode, noMessageTitle);

        if (appState.screen.upgradeVersion > 0) {
            LinearLayout upgradeMsgContainer = (LinearLayout) popWrapper.view
                    .findViewById(R.id.upgradeMsgContainer);
            upgradeMsgContainer.setVisibility(View.VISIBLE);

            TextView popupWindowTvUpgrade = (TextView) popWrapper.view
                    .findViewById(R.id.popupWindowTvUpgrade);
            popupWindowTvUpgrade.setText(MessageFormat.format(context.getString(R.string.purchaseMsgToUpgradeVersion),appState.screen.upgradeVersion));
            Button btnUpgrade = (Button) popWrapper.view
                    .findViewById(R.id.popupWindowBtnUpgrade);
            btnUpgrade.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popWrapper.window.dismiss();

                    MainActivityFragment fragment = (MainActivityFragment) StatsPopupHelper.this.context;

                    fragment.prepareForPurchase();
                    PopupFactory.showPurchaseOptions(context, fragment, MainActivityFragment.billingHelper, isLocked, selectionIds, CommonUtils.getPreferences(StatsPopupHelper.this.context).getInt("savedUserLevel", 1), anchorView);
                }
            });
        } else {
            popWrapper.view.findViewById(R.id.upgradeMsgContainer)
                    .setVisibility(View.GONE);
        }
        return popWrapper;
    }
}
