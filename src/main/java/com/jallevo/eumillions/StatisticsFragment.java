/*
 * Shows statistics for number combinations and lets the user re-sort them, open combination
 * details and export the results. onCreateView marks screen 5 as current, applies the layout and
 * shows or hides the upgrade block. It then creates the CombinationStats adapter, its State and
 * the QueryOptions, starts the first load and registers this fragment for clicks and long clicks.
 * A click first goes to CombinationStats.handleClick. When that yields no options, the click opens
 * the purchase popup and CombinationsScreen, as every long click does. The adapter, state and
 * options live across clicks, so each click works from the previous query.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevo.educatednumbers.CombinationStats;
import com.jallevo.educatednumbers.CombinationsScreen;
import com.jallevo.educatednumbers.NavigationHelper;
import com.jallevo.educatednumbers.NavigationState;
import com.jallevo.educatednumbers.PopupFactory;

import java.text.MessageFormat;

public class StatisticsFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private View rootView;
    /**
     * The adapter and the two fields below are created together in onCreateView, reused by every
     * click handler, and stay null before that.
     */
    private CombinationStats adapter;
    private CombinationStats.QueryOptions queryOptions;
    private CombinationStats.State adapterState;


    /**
     * Shows the purchase popup first and passes its handle to CombinationsScreen.open with the
     * clicked view's id. The request parameters start from appConfig and are then filled from the
     * host's current NavigationState.
     */
    private void showContextMenu(View v){

        StatsPopupHelper statsPopupHelper = new StatsPopupHelper(
                getActivity(),
                "jallevo.eumillions.db",
                MainActivityFragment.appConfig, MainActivityFragment.billingManager, null, rootView);

        PopupFactory.PopupHolder purchasePopup = statsPopupHelper.showPurchasePopup();

        NavigationState navigationState = ((MainActivityFragment) getActivity()).getNavigationState();

        com.jallevo.educatednumbers.RequestParameters requestParameters =
                new com.jallevo.educatednumbers.RequestParameters(MainActivityFragment.appConfig);
        NavigationHelper.applyState(navigationState, requestParameters, true);

        CombinationsScreen.open(
                getActivity(),
                MainActivityFragment.appConfig,
                purchasePopup,
                v.getId(),
                requestParameters,
                navigationState,
                null
        );
    }


    @Override
    public void onClick(View v) {

        // These are set again on every click because queryOptions may be an object returned by an
        // earlier handleClick.
        queryOptions.activity = getActivity();
        queryOptions.config = MainActivityFragment.appConfig;
        queryOptions.databaseName = "jallevo.eumillions.db";
        queryOptions.rootView = rootView;

        CombinationStats.QueryOptions nextOptions = CombinationStats.handleClick(v.getId(), queryOptions, adapter, adapterState);

        // A non-null result replaces the options for the next click. A null result sends the click
        // to showContextMenu and keeps the current options.
        if (nextOptions!=null) {
            queryOptions = nextOptions;
        }else {
            showContextMenu(v);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        CombinationStats.createOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        ((MainActivityFragment) getActivity()).setCurrentScreen(
                5,
                true);

        rootView = inflater.inflate(R.layout.extened_statistics_screen_allocations, container, false);

        // Set the properties of this layout
        ScreenHelper.applyLayout(MainActivityFragment.appConfig, MainActivityFragment.screenLayout, rootView,5);

        // Display the upgrade button
        if (MainActivityFragment.appConfig.screen.upgradeVersion>0) {
            // upgradeVersion is inserted into the localized upgrade message through MessageFormat.
            TextView tvUpgrade = (TextView) rootView.findViewById(R.id.popupWindowTvUpgrade);
            tvUpgrade.setText(MessageFormat.format(getActivity().getString(R.string.purchaseMsgToUpgradeVersion),
                    MainActivityFragment.appConfig.screen.upgradeVersion));

            Button btnUpgrade = (Button) rootView.findViewById(R.id.popupWindowBtnUpgrade);
            btnUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MainActivityFragment mainActivityFragment = (MainActivityFragment) getActivity();
                    // prepareForPurchase runs on the host before the dialog opens. The dialog also
                    // receives the saved user level, which is 1 when unset.
                    mainActivityFragment.prepareForPurchase();
                    PopupFactory.showPurchaseOptions(mainActivityFragment,
                            mainActivityFragment,
                            MainActivityFragment.billingHelper,
                            MainActivityFragment.billingManager,
                            null,
                            com.jallevo.educatednumbers.CommonUtils.getPreferences(getActivity()).getInt("savedUserLevel", 1),
                            rootView);


                }
            });
        } else {
            // Without an upgrade version, both the separator and the message container are hidden.
            ImageView ivUpgradeButtonSeperator = (ImageView) rootView.findViewById(R.id.upgradeButtonSeperator);
            ivUpgradeButtonSeperator.setVisibility(View.GONE);
            LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.upgradeMsgContainer);
            linearLayout.setVisibility(View.GONE);
        }

        // The views listed in the screen's hiddenViewIds are hidden.
        CombinationStats.setViewsVisibility(rootView, MainActivityFragment.appConfig.screen.hiddenViewIds, View.GONE);

        adapter = new CombinationStats(getActivity());
        adapterState = new CombinationStats.State();

        // The initial query sorts by lastAppearDrawID in ascending order.
        queryOptions = new CombinationStats.QueryOptions();
        queryOptions.useOrder = true;
        queryOptions.orderBy = "order by lastAppearDrawID";
        queryOptions.descending = false;
        queryOptions.activity = getActivity();
        queryOptions.config = MainActivityFragment.appConfig;
        queryOptions.databaseName = "jallevo.eumillions.db";
        queryOptions.rootView = rootView;

        // The first load runs on the shared thread pool with queryOptions as its first parameter.
        // Listeners are registered after it starts, so clicks can arrive while it is still
        // running.
        new CombinationStats.LoadTask(adapter, queryOptions, adapterState,null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.queryOptions, null, null);

        CombinationStats.setClickListeners(rootView, this);
        CombinationStats.setLongClickListeners(rootView, this);

        return rootView;

    }

    @Override
    public boolean onLongClick(View v) {

        // Long clicks always open the combination screen and never go through handleClick.
        // Returning true consumes the event, so no click follows the release.
        showContextMenu(v);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionBar_exportData) {
            // Export receives the adapter built in onCreateView together with the root view.
            com.jallevo.educatednumbers.DataExporter.exportStatistics(getActivity(), adapter, rootView);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tracking runs on every onStart, so each return to this screen is counted again.
        MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenCombinations));

    }


}
