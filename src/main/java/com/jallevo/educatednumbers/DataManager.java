/*
 * Handles the data management buttons. backup copies the database file into the app's files
 * folder. restore attaches that copy and swaps in its user rows. deleteUserArchive removes the
 * user rows. Official rows (user_input=0) are left alone by both. After each action the restore
 * and delete buttons are re-enabled from the current state: restore needs the backup file to
 * exist, delete needs stored user draws.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The data management screen: a backup of the database, the user's own draws (user_input=1) put
 * back from it or deleted, and the data info.
 */
public class DataManager {
    private final Activity activity;
    private final String databaseName;
    private final AppConfig config;

    public DataManager(Activity activity, String databaseName, AppConfig config, View rootView, boolean isActive) {
        this.activity = activity;
        this.databaseName = databaseName;
        this.config = config;
    }

    /**
     * There is one backup per database name in internal storage, so each new backup replaces the
     * last one.
     */
    private static File backupFile(Context context, String databaseName) {
        return new File(context.getFilesDir(), databaseName + ".backup");
    }

    /** Restore only when a backup exists, delete only when the user archive holds rows. */
    public void initButtons(Button btnBackup, Button btnRestore, Button btnDeleteUserArchive) {
        updateButtons(activity, config, databaseName, btnRestore, btnDeleteUserArchive);
    }

    private static void updateButtons(Context context, AppConfig config, String databaseName, Button restore, Button delete) {
        // The delete button counts user rows only in drawsnumbers. A database whose only user rows
        // are in the bonus table keeps the button disabled.
        restore.setEnabled(backupFile(context, databaseName).exists());
        SQLiteDatabase db = CommonUtils.openDatabase(context, config, databaseName);
        delete.setEnabled(DatabaseUtils.queryNumEntries(db, "drawsnumbers", "user_input = ?", new String[]{"1"}) > 0);
        db.close();
    }

    public void backup(Button btnBackup, Button btnRestore, Button btnDeleteUserArchive) {
        // Opening the database creates any missing tables, so the copied file always holds both
        // tables. Closing it before the copy means the file is not copied while this class holds
        // it open.
        CommonUtils.openDatabase(activity, config, databaseName).close();
        try {
            Files.copy(activity.getDatabasePath(databaseName).toPath(), backupFile(activity, databaseName).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            Toast.makeText(activity, R.string.backupDone, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            CommonUtils.log("DataManager backup", e.toString());
        }
        initButtons(btnBackup, btnRestore, btnDeleteUserArchive);
    }

    /** Puts the backup's user draws back in place of the stored ones. */
    public static void restore(Activity activity, AppConfig config, String databaseName, View rootView, boolean isActive,
                               String mainTable, String archiveTable) {
        SQLiteDatabase db = CommonUtils.openDatabase(activity, config, databaseName);
        // The backup file becomes schema backup on this connection, so its tables can be read as
        // backup.<table> in the statements below.
        db.execSQL("attach database ? as backup", new Object[]{backupFile(activity, databaseName).getPath()});
        db.beginTransaction();
        for (String table : new String[]{mainTable, archiveTable}) {
            // For each table, the user rows are deleted and then the backup's user rows are
            // inserted in the same transaction, so the rows are replaced, not doubled. select *
            // copies columns by position, which works because openDatabase creates both files with
            // the same table layout.
            db.delete(table, "user_input = ?", new String[]{"1"});
            db.execSQL("insert into " + table + " select * from backup." + table + " where user_input = ?", new Object[]{1});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.execSQL("detach database backup");
        db.close();
        // The restore is only reported after the backup has been detached and the connection
        // closed.
        finish(activity, config, databaseName, rootView, R.string.restoreDone);
    }

    public static void deleteUserArchive(Activity activity, AppConfig config, String databaseName, View rootView,
                                         boolean isActive, String mainTable, String archiveTable) {
        SQLiteDatabase db = CommonUtils.openDatabase(activity, config, databaseName);
        // The two deletes run outside a transaction, each committing on its own.
        db.delete(mainTable, "user_input = ?", new String[]{"1"});
        db.delete(archiveTable, "user_input = ?", new String[]{"1"});
        db.close();
        finish(activity, config, databaseName, rootView, R.string.deleteDone);
    }

    /**
     * The buttons are looked up in rootView by id, so this works from the static actions, which
     * have no Button parameters.
     */
    private static void finish(Activity activity, AppConfig config, String databaseName, View rootView, int message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        updateButtons(activity, config, databaseName, (Button) rootView.findViewById(R.id.btnRestore),
                (Button) rootView.findViewById(R.id.btnDeleteUserArchive));
    }

    /** The update button shows while draw loading is enabled. */
    public static void setupUpdateButton(Activity activity, Button btnUpdate, View rootView) {
        btnUpdate.setVisibility(UserSettings.isDrawLoadingEnabled(activity) ? View.VISIBLE : View.GONE);
    }

    public static void showDataInfo(Activity activity, View rootView, String serverUrl, String appVersion) {
        ((TextView) rootView.findViewById(R.id.dataInfoText)).setText(
                activity.getString(R.string.dataInfo, appVersion, serverUrl));
    }
}
