/*
 * Lists stored draws and offers search, manual draw entry, a remote check for newer draws and data
 * export from the action bar. onCreateView marks screen 3 as current, reads whether draw loading
 * is enabled, applies the shared layout and sets up DrawList on the root view. If the
 * usrChooseStats preference is on, it enables the menu and calls loadDraws; otherwise it only
 * shows a dialog. As a DrawListListener, the fragment is handed to DrawList tasks and dialogs,
 * which can call back loadDraws, showUserDraw and the statsHelper accessors. loadEnabled is read
 * once per view creation and then passed to every later DrawList call.
 */
package com.jallevo.eumillions;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jallevo.educatednumbers.DrawListListener;
import com.jallevo.educatednumbers.MessageDialog;
import com.jallevo.educatednumbers.UserSettings;

import java.util.Map;

public class DrawListFragment extends Fragment implements DrawListListener {

    /**
     * DrawList code stores and reads this through the listener methods, and this class never
     * creates one.
     */
    private com.jallevo.educatednumbers.DrawList.StatsHelper statsHelper;
    private View rootView;
    /**
     * This defaults to true but is overwritten from UserSettings in onCreateView before any use
     * here.
     */
    boolean loadEnabled = true;

    @Override
    public void showUserDraw(Map<Integer, String> txtDraws_idDrawsLink, String txtUserDrawMsg, String txtUserDrawID,
                  String userDrawExistsTxt, String txtLoadDrawDataMsgAnchorText, boolean usr_status) {

        // A new StatsPopupHelper is built on every call, bound to the current rootView.
        StatsPopupHelper statsPopupHelper =
                new StatsPopupHelper(getActivity(), "jallevo.eumillions.db",
                        MainActivityFragment.appConfig,
                        MainActivityFragment.billingManager, null, rootView);

        // The localized userDrawExists text is removed from userDrawExistsTxt, so the popup
        // receives only the rest of that string. The other arguments pass through unchanged.
        statsPopupHelper.showUpgradePopupAlt(
                txtDraws_idDrawsLink,
                txtUserDrawMsg,
                txtUserDrawID,
                userDrawExistsTxt.replace(
                        getActivity().getResources().getString(R.string.userDrawExists), ""),
                txtLoadDrawDataMsgAnchorText,
                usr_status);


    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        com.jallevo.educatednumbers.DrawList.createOptionsMenu(getActivity(), menu, MainActivityFragment.appConfig,inflater);

    }

    @Override
    public com.jallevo.educatednumbers.DrawList.StatsHelper getStatsHelper() {
        return statsHelper;
    }


    @Override
    public void setStatsHelper(com.jallevo.educatednumbers.DrawList.StatsHelper h) {
        statsHelper=h;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((MainActivityFragment) getActivity()).setCurrentScreen(
                3,
                false);

        rootView = inflater.inflate(R.layout.draw_list_main_stats, container, false);

        loadEnabled = UserSettings.isDrawLoadingEnabled(getActivity());

        // Set the properties of this layout
        ScreenHelper.applyLayout(MainActivityFragment.appConfig, MainActivityFragment.screenLayout, rootView,3);



        com.jallevo.educatednumbers.DrawList.setup(getActivity(), MainActivityFragment.appConfig, rootView,
                MainActivityFragment.billingHelper, MainActivityFragment.drawListOptions, loadEnabled);

        // When the preference is off (it defaults to true), no options menu is added and loadDraws
        // is never called from here.
        if (com.jallevo.educatednumbers.CommonUtils.getPreferences(getActivity()).getBoolean("usrChooseStats", true)) {
            setHasOptionsMenu(true);
            loadDraws();
        } else {
            MessageDialog.show(getActivity(), getString(R.string.noDataChosenMsg));
        }

        return rootView;
    }


    /**
     * Every call starts a fresh LoadDrawsTask on the shared thread pool, so a second call can
     * overlap an unfinished load. Internet availability, purchase state and inventory are read at
     * call time.
     */
    @Override
    public void loadDraws() {

        com.jallevo.educatednumbers.DrawList.LoadDrawsTask loadDrawsTask =
                new com.jallevo.educatednumbers.DrawList.LoadDrawsTask(getActivity(),
                        MainActivityFragment.appConfig,
                        "jallevo.eumillions.db",
                        "https://lottery.example",
                        rootView,
                        this,
                        MainActivityFragment.getMainTable(),
                        MainActivityFragment.getArchiveTable(),
                        MainActivityFragment.isInternetAvailable(),
                        MainActivityFragment.billingManager,
                        MainActivityFragment.purchaseState,
                        MainActivityFragment.billingHelper,
                        loadEnabled,
                        ScreenHelper.isActive);

        // The first parameter array is {0, drawsPerPage}, the first page. The other two
        // parameters are null.
        loadDrawsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new int[][]{
                        new int[]{0, MainActivityFragment.appConfig.settings.drawsPerPage},
                        null,
                        null
                });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every handled item returns true even when nothing happens, such as the remote check
        // while offline. Unknown items go to the superclass.
        switch (item.getItemId()) {
            case R.id.actionBar_search:
                com.jallevo.educatednumbers.DrawList.showSearchDialog(getActivity(), MainActivityFragment.appConfig, "jallevo.eumillions.db", rootView, this);
                return true;

            case R.id.actionBar_addNewDraw:
                com.jallevo.educatednumbers.DrawList.showAddDrawDialog(getActivity(), MainActivityFragment.appConfig,"jallevo.eumillions.db",
                        MainActivityFragment.getMainTable(), MainActivityFragment.getArchiveTable(), "", "", rootView, this, loadEnabled);
                return true;

            case R.id.actionBar_checkRemoteForNewDraw:
                // The remote check starts from the id DrawList.getLatestDrawId reads from
                // rootView.
                if (MainActivityFragment.isInternetAvailable()) {
                    ((MainActivityFragment) getActivity()).checkRemoteForNewDraw(getActivity(),
                            com.jallevo.educatednumbers.DrawList.getLatestDrawId(rootView), rootView, loadEnabled);

                }
                return true;
            case R.id.actionBar_exportData:
                com.jallevo.educatednumbers.DataExporter.exportDraws(getActivity(), MainActivityFragment.appConfig, "jallevo.eumillions.db");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tracking runs on every onStart, so each return to the list is counted again.
        MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenDrawslist));

    }

}
