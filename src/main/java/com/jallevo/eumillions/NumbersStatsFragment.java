/*
 * Shows number statistics loaded from a remote service, sorted by a column header the user taps.
 * onCreateView allocates the stat arrays and sets the initial sort. When the user allows chosen
 * stats and the local database exists, it also starts loadSharedStats. That method runs a
 * background request, parses the response into mainStats and, for games with bonus numbers, into
 * jokerStats. refreshStats then sorts them and rebuilds the list. Header taps and the refresh menu
 * item reuse refreshStats or loadSharedStats, and statsFilter keeps the current sort between
 * calls.
 */
package com.jallevo.eumillions;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevo.educatednumbers.ActionBarHelper;
import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.ConnectionDetector;
import com.jallevo.educatednumbers.JsonClient;
import com.jallevo.educatednumbers.StatsAdapter;
import com.jallevo.educatednumbers.StatsDatabase;
import com.jallevo.educatednumbers.StatsRow;
import com.jallevo.educatednumbers.TitleFormatter;
import com.jallevo.educatednumbers.UiHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NumbersStatsFragment extends Fragment implements View.OnClickListener {
	/**
	 * Inflated once in onCreateView; refreshStats and the load callback look up views through it.
	 */
	private View rootView;
	/**
	 * Null until the first refreshStats; onClick ignores header taps while it is null.
	 */
	ArrayList<StatsRow> statRows;
	/**
	 * Sized to the configured maximum number in onCreateView, then replaced by the parseStats
	 * result.
	 */
	StatsDatabase.NumberStat[] mainStats;
	/**
	 * Filled only when the config has bonus numbers; otherwise it keeps the array from
	 * onCreateView and is still handed to buildRows.
	 */
	StatsDatabase.NumberStat[] jokerStats;
    /**
     * Current sort; each header tap replaces it with a new StatsSort.
     */
    StatsDatabase.StatsSort statsFilter;



	/**
	 * Shows a toast when there is no connection or when the service is flagged unavailable.
	 * Otherwise it posts the registration ID in the background and fills the statistics when the
	 * response arrives.
	 */
	private void loadSharedStats() {
		final ConnectionDetector cd = new ConnectionDetector(getActivity());
        if(!cd.isConnected()){
            Toast.makeText(getActivity(), getResources().getString(R.string.noInternetTitle), Toast.LENGTH_LONG).show();
        }else if(!MainActivityFragment.isServiceAvailable()){
            Toast.makeText(getActivity(), getResources().getString(R.string.unknownProblemText), Toast.LENGTH_LONG).show();
        }else if(cd.isConnected() && MainActivityFragment.isServiceAvailable()) {
            // Created before the task so that onPreExecute and onPostExecute share the same
            // dialog.
            final ProgressDialog pDialog = new ProgressDialog(getActivity());
            // Loads the shared numbers statistics from the server in the background
            AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Void... params) {
                    // Runs off the main thread. The plusplus flag is "1" while
                    // ScreenHelper.isActive is true, else "0", and a null result is treated as
                    // failure in onPostExecute.
                    JSONObject json = JsonClient.postForJson(NumbersStatsFragment.this.getActivity(),
                            "https://stats.example/getusrnumsstat.php",
                            "regID=" + MainActivityFragment.getRegistrationId()
                            + "&plusplus=" + (ScreenHelper.isActive ? "1" : "0"));
                    return json;
                }

                @Override
                protected void onPostExecute(JSONObject json) {
                    // A fragment detached while the request ran, as by a rotation, has no screen
                    // to fill; the fragment that replaces it loads the statistics again.
                    if (!isAdded())
                        return;
                    if (json != null) { // success loading data
                        // Stays empty if the response lacks the JsonRespDrawID array, and the
                        // title is then built with an empty ID.
                        String drawID = "";
                        try {
                            drawID = json.getJSONArray("JsonRespDrawID")
                                    .getJSONObject(0).getString("drawID");
                        } catch (JSONException e) {
                            CommonUtils.log(
                                    "Shared numbers remote data JSONException",
                                    e.toString());
                        }
                        try {
                            // Titles the screen with the eighth navigation drawer entry and the
                            // draw ID. A NullPointerException here is only logged, so the
                            // statistics still load.
                            ActionBarHelper.setTitle(
                                    ((MainActivityFragment) getActivity()).getTitleView(),
                                    TitleFormatter.format(
                                            getActivity().getResources()
                                                    .getStringArray(
                                                            R.array.nav_drawer_items)[7],
                                            getActivity()
                                                    .getString(
                                                            R.string.addUserColumnDrawIDTitle),
                                            drawID, null, true, false, null));
                        } catch (NullPointerException e) {
                            CommonUtils.log("Shared numbers remote data NullPointerException",
                                    e.toString());
                        }

                        StatsDatabase dbHelper = new StatsDatabase(
                                NumbersStatsFragment.this.getActivity(),
                                "jallevo.eumillions.db", MainActivityFragment.appConfig);

                        // How many recent draws count toward hot and cold: 20 unless the user
                        // stored another value.
                        int hotColdNoOfDraws = CommonUtils.getPreferences(
                                NumbersStatsFragment.this.getActivity()).getInt(
                                "hotColdNoOfDraws", 20);

                        // The same response is parsed twice, with false for main numbers and true
                        // for bonus numbers.
                        mainStats = dbHelper
                                .parseStats(
                                        false, json, hotColdNoOfDraws);
                        if (MainActivityFragment.appConfig.settings.hasBonusNumbers) {
                            jokerStats = dbHelper.parseStats(
                                    true, json, hotColdNoOfDraws);
                        }
                        // Re-sorts with the sort the user already chose, so a reload keeps the
                        // current column order.
                        refreshStats(statsFilter);
                        TextView tViewTotalHotColdLine = (TextView) rootView
                                .findViewById(R.id.tViewStatsTotalHotCold);
                        // The hot/cold total line, hidden at creation, is shown only after a
                        // successful load.
                        UiHelper.setViewVisible(tViewTotalHotColdLine, true);
                        pDialog.dismiss();
                    } else {
                        pDialog.dismiss();
                        // A null response shows a generic problem alert and leaves the previous
                        // rows in the list.
                        UiHelper.showAlert(
                                NumbersStatsFragment.this.getActivity(),
                                getString(R.string.unknownProblemTitle),
                                getString(R.string.unknownProblemText),
                                R.drawable.warning,
                                getActivity()
                                        .getResources()
                                        .getString(
                                                R.string.wordAcceptValueWindowButton));
                    }
                    // Re-enables the interaction that onPreExecute disabled, after both success
                    // and failure.
                    UiHelper.setInteractionEnabled(NumbersStatsFragment.this.getActivity(), true);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Disables interaction and shows a non-cancelable dialog, so the user cannot
                    // dismiss it until onPostExecute closes it.
                    UiHelper.setInteractionEnabled(NumbersStatsFragment.this.getActivity(), false);
                    // Start showing progress
                    pDialog.setTitle(getString(R.string.genMsgReadData));
                    pDialog.setMessage(getString(R.string.readingDataPleaseWait));
                    pDialog.setCancelable(false);
                    pDialog.show();
                }

            };
            // The thread-pool executor lets this request run in parallel with other AsyncTasks
            // instead of queuing behind them on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
	}

	/**
	 * Sorts the stat arrays with the given sort, rebuilds the row list, updates the header
	 * indicators and sets a new adapter on each call. The bonus array is sorted only when the
	 * config has bonus numbers, matching where loadSharedStats fills it.
	 */
	private void refreshStats( StatsDatabase.StatsSort statsFilterLocal) {
		StatsDatabase dbHelper = new StatsDatabase(getActivity(),
				MainActivityFragment.appConfig);
		dbHelper.sortStats(
				mainStats, statsFilterLocal);
		if (MainActivityFragment.appConfig.settings.hasBonusNumbers) {
			dbHelper.sortStats(jokerStats,
                    statsFilterLocal);
		}
        statRows = dbHelper.buildRows(mainStats, jokerStats, null, true);
		dbHelper.updateSortHeaders(
				rootView, statsFilterLocal);
        ListView lView = (ListView)rootView.findViewById(R.id.numbers_stats_main_layout);
        StatsAdapter statAdapter = new StatsAdapter(getActivity(), statRows);
        lView.setAdapter(statAdapter);
	}

	@Override
	public void onClick(View v) {
		// exec stays 1 only when the user allows chosen stats and rows already exist, so taps
		// before the first load do nothing.
		int exec = 1;
		SharedPreferences sharedPrefs = CommonUtils.getPreferences(getActivity());
		if (!sharedPrefs.getBoolean("usrChooseStats", true)) {
			exec = 0;
        }else if(statRows==null){
            exec = 0;
        }
		if (exec == 1) {
			// Sorts by the tapped column, flipping the direction when it is already sorted ascending
			switch (v.getId()) {
			case R.id.tViewStatsTotal:
				// Each column's value cycles 0 to 1, 1 to 2 and 2 to 1. A new StatsSort replaces
				// the old one, so the previously sorted column loses its setting. For example,
				// starting from byUser 2, tapping Delay gives byDelay 1, a second tap gives 2 and
				// a third gives 1.
				if (statsFilter.byTotal == 0) {
                    statsFilter = new StatsDatabase.StatsSort();
					statsFilter.byTotal = 1;
				} else if (statsFilter.byTotal == 1) {
                    statsFilter = new StatsDatabase.StatsSort();
					statsFilter.byTotal = 2;
				} else {
                    statsFilter = new StatsDatabase.StatsSort();
					statsFilter.byTotal = 1;
				}
                break;
			case R.id.tViewStatsDelay:
				if (statsFilter.byDelay == 0) {
                    statsFilter = new StatsDatabase.StatsSort();
					statsFilter.byDelay = 1;
				} else if (statsFilter.byDelay == 1) {
                    statsFilter = new StatsDatabase.StatsSort();
					statsFilter.byDelay = 2;
				} else {
                    statsFilter = new StatsDatabase.StatsSort();
					statsFilter.byDelay = 1;
				}
                break;
			case R.id.tViewStatsNumber:
				if (statsFilter.byNumber == 0) {
                    statsFilter = new StatsDatabase.StatsSort();
					statsFilter.byNumber = 1;
				} else if (statsFilter.byNumber == 1) {
                    statsFilter = new StatsDatabase.StatsSort();
					statsFilter.byNumber = 2;
				} else {
                    statsFilter = new StatsDatabase.StatsSort();
					statsFilter.byNumber = 1;
				}
                break;
			case R.id.tViewStatsNumberUser:
				if (statsFilter.byUser == 0) {
                    statsFilter = new StatsDatabase.StatsSort();
					statsFilter.byUser = 1;
				} else if (statsFilter.byUser == 1) {
                    statsFilter = new StatsDatabase.StatsSort();
					statsFilter.byUser = 2;
				} else {
                    statsFilter = new StatsDatabase.StatsSort();
					statsFilter.byUser = 1;
				}
                break;
			}
			// Also runs for a view ID that matches no case, redrawing with the unchanged sort.
			refreshStats(statsFilter);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		StatsDatabase.inflateMenu(menu, inflater, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Allocated up front so that the fields are never null, even when nothing loads.
		mainStats = new StatsDatabase.NumberStat[MainActivityFragment.appConfig.settings.maxNumber];
		jokerStats = new StatsDatabase.NumberStat[MainActivityFragment.appConfig.settings.maxBonusNumber];

        // The first display is sorted by the user column with value 2.
        statsFilter = new StatsDatabase.StatsSort();
        statsFilter.byUser = 2;

		((MainActivityFragment) getActivity()).setCurrentScreen(7, false);
		rootView = inflater.inflate(R.layout.numbers_stats_main_3, container,
				false);
		TextView tViewTotalHotColdLine = (TextView) rootView
				.findViewById(R.id.tViewStatsTotalHotCold);
		// INVISIBLE rather than GONE keeps the line's space in the layout until a load shows it.
		tViewTotalHotColdLine.setVisibility(View.INVISIBLE);
		ScreenHelper.applyLayout(
				MainActivityFragment.appConfig, MainActivityFragment.screenLayout, rootView, 7);
		SharedPreferences prefs = CommonUtils
				.getPreferences(getActivity());
		// With chosen stats turned off, no header listeners or options menu are set up and the
		// user only sees a toast.
		if (prefs.getBoolean("usrChooseStats", true)) {
			// Loading needs the local database because the load callback builds a StatsDatabase on
			// it; the headers still get listeners when the database is missing.
			if (StatsDatabase.databaseExists(
					getActivity(), "jallevo.eumillions.db",
					MainActivityFragment.appConfig)) {
				loadSharedStats();
			}
			rootView.findViewById(R.id.tViewStatsDelay)
					.setOnClickListener(this);
			rootView.findViewById(R.id.tViewStatsNumber)
					.setOnClickListener(this);
			rootView.findViewById(R.id.tViewStatsTotal)
					.setOnClickListener(this);
			rootView.findViewById(R.id.tViewStatsNumberUser)
					.setOnClickListener(this);
			setHasOptionsMenu(true);
		} else {
			Toast.makeText(getActivity(), getString(R.string.noDataChosenMsg),
					Toast.LENGTH_LONG).show();
		}
		// These panels are hidden and the list's margins zeroed whether or not data loads.
		rootView.findViewById(R.id.selectedNumbersCompinationsConteiner)
				.setVisibility(View.GONE);
		rootView.findViewById(R.id.userArchiveNumberStatSummaries)
				.setVisibility(View.GONE);
		((ViewGroup.MarginLayoutParams) rootView.findViewById(R.id.numbers_stats_main_layout).getLayoutParams()).setMargins(0,0,0,0);
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

        // Only the refresh item acts, and only when the database exists. Returning true reports
        // every item as handled, including unknown ones.
        if (id == R.id.actionBar_userSharedNumbersRefresh) {
            if (StatsDatabase.databaseExists(getActivity(),
                    "jallevo.eumillions.db",
					MainActivityFragment.appConfig))
                loadSharedStats();
        }

        return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports this screen each time the fragment starts.
		MainActivityFragment.trackScreen(getActivity(),
				getResources().getString(R.string.screenUserSharedNumbers));
	}
}
