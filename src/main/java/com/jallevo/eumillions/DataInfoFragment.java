/*
 * Shows the data management screen for backup, restore, deleting the user archive, internet update
 * and reinserting draw data. onCreateView marks screen 9 as current, inflates and styles the
 * layout, wires every button to onClick, and creates a DataManager bound to the root view. onClick
 * dispatches by view id. Backup goes through that DataManager instance, while restore and delete
 * use static DataManager calls with MainActivityFragment's tables. The last two actions go to the
 * host activity, which must be a MainActivityFragment because it is cast to one.
 */
package com.jallevo.eumillions;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

public class DataInfoFragment extends Fragment
        implements View.OnClickListener {

    private View rootView;
    /**
     * This is set in onCreateView before the view is returned, so a click reaches onClick only
     * after it exists.
     */
    com.jallevo.educatednumbers.DataManager dataHelper;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBackup) {

            dataHelper.backup(
                    (Button) rootView.findViewById(R.id.btnBackup),
                    (Button) rootView.findViewById(R.id.btnRestore),
                    (Button) rootView.findViewById(R.id.btnDeleteUserArchive)
            );

        } else if (v.getId() == R.id.btnRestore) {
            com.jallevo.educatednumbers.DataManager.restore(getActivity(), MainActivityFragment.appConfig, "jallevo.eumillions.db",
                    rootView, ScreenHelper.isActive,
                    MainActivityFragment.getMainTable(), MainActivityFragment.getArchiveTable());

        } else if (v.getId() == R.id.btnDeleteUserArchive) {
            com.jallevo.educatednumbers.DataManager.deleteUserArchive(getActivity(),
                    MainActivityFragment.appConfig,
                    "jallevo.eumillions.db", rootView,ScreenHelper.isActive,
                    MainActivityFragment.getMainTable(), MainActivityFragment.getArchiveTable());
        } else if (v.getId() == R.id.doInternetUpdate) {

            // Connectivity is checked before the update starts. When offline, only a long toast
            // with the no-internet title and message is shown.
            com.jallevo.educatednumbers.ConnectionDetector connectionDetector = new com.jallevo.educatednumbers.ConnectionDetector(getActivity());

            if (connectionDetector.isConnected()) {

                ((MainActivityFragment) getActivity()).updateFromInternet(getActivity(), dataHelper,
                        (Button) rootView.findViewById(R.id.btnBackup),
                        (Button) rootView.findViewById(R.id.btnRestore),
                        (Button) rootView.findViewById(R.id.btnDeleteUserArchive)
                );

            } else {
                String msg = getResources().getString(R.string.noInternetTitle) + "\n" +
                        getResources().getString(R.string.noInternetMsg);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }

        } else if (v.getId() == R.id.btnReInsertDrawData) {

            ((MainActivityFragment) getActivity()).reinsertDrawData(
                    null,
                    null,
                    null,
                    null
            );
        }


    }

    /**
     * Buttons are found and registered before the DataManager is created. setupUpdateButton
     * handles the update button first, then initButtons receives the backup, restore and delete
     * buttons. Finally showDataInfo fills the info area with the app version.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        ((MainActivityFragment) getActivity()).setCurrentScreen(
                9,
                true);

        // The view is inflated without attaching it to the container, because the fragment returns
        // it and does not add it itself.
        rootView = inflater.inflate(R.layout.data_info_main, container, false);

        // Set the properties of this layout
        ScreenHelper.applyLayout(MainActivityFragment.appConfig, MainActivityFragment.screenLayout, rootView,9);

        Button btnBackup = (Button) rootView.findViewById(R.id.btnBackup);
        btnBackup.setOnClickListener(this);

        Button btnRestore = (Button) rootView.findViewById(R.id.btnRestore);
        btnRestore.setOnClickListener(this);


        Button btnUpdateInfo = (Button) rootView.findViewById(R.id.doInternetUpdate);
        btnUpdateInfo.setOnClickListener(this);

        Button btnDeleteUserArchive = (Button) rootView.findViewById(R.id.btnDeleteUserArchive);
        btnDeleteUserArchive.setOnClickListener(this);

        Button btnReInsertDrawData = (Button) rootView.findViewById(R.id.btnReInsertDrawData);
        btnReInsertDrawData.setOnClickListener(this);

        com.jallevo.educatednumbers.DataManager.setupUpdateButton(getActivity(), btnUpdateInfo, rootView);

        dataHelper = new com.jallevo.educatednumbers.DataManager(getActivity(), "jallevo.eumillions.db",
                MainActivityFragment.appConfig, rootView, ScreenHelper.isActive);
        dataHelper.initButtons(btnBackup, btnRestore, btnDeleteUserArchive);

        com.jallevo.educatednumbers.DataManager.showDataInfo(getActivity(), rootView, "https://lottery.example", MainActivityFragment.getAppVersion());

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();

        // Tracking runs on every onStart, so each return to this screen is counted again.
        MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenDataInfo));
    }

}
