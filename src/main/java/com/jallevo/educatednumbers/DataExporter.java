/*
 * Both exports build tab-separated text in memory, one line per row, and hand it to write. The
 * draws come straight from the database through DrawList.queryDraws. The statistics are whatever
 * rows the adapter holds at that moment.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Writes what a screen lists to a text file in the app's external files folder. */
public class DataExporter {

    public static void exportDraws(Activity activity, AppConfig config, String databaseName) {
        SQLiteDatabase db = CommonUtils.openDatabase(activity, config, databaseName);
        StringBuilder text = new StringBuilder();
        for (String[] draw : DrawList.queryDraws(db, "", "")) {
            // Only id, date, numbers and bonus numbers are written; the user_input column of the
            // row is dropped. Lines come newest first, the order queryDraws returns.
            text.append(draw[0]).append('\t').append(draw[1]).append('\t').append(draw[2]).append('\t').append(draw[3]).append('\n');
        }
        db.close();
        write(activity, "draws.txt", text);
    }

    public static void exportStatistics(Activity activity, CombinationStats adapter, View rootView) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The rows are written in the adapter's current order, so the export follows the sort
            // the user last chose.
            text.append(String.join("\t", adapter.getItem(i).columns)).append('\n');
        }
        write(activity, "statistics.txt", text);
    }

    private static void write(Activity activity, String name, StringBuilder text) {
        File file = new File(activity.getExternalFilesDir(null), name);
        try {
            // Files.writeString with no options creates the file or overwrites an earlier export
            // of the same name. The toast, showing the full path, appears only after the write
            // succeeds; a failure is only logged.
            Files.writeString(file.toPath(), text);
            Toast.makeText(activity, activity.getString(R.string.exportDone, file.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            CommonUtils.log("DataExporter", e.toString());
        }
    }
}
