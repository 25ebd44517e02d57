/*
 * Shows the stored draws and lets the user search them and add a draw by hand. LoadDrawsTask reads
 * one page in the background; when the table is empty it first fetches the server's draws through
 * the writer that setup stored. show then fills the list and keeps the newest official draw id in
 * the root view's tag, where getLatestDrawId finds it. The search and add dialogs query or write
 * the database on the UI thread and go back to the listener to reload or show results. queryDraws
 * builds the five-column draw rows that format and the other screens use.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import billing.BillingHelper;

/**
 * The draw list: the stored draws page by page, search by numbers, a draw added by hand and the
 * lottery server's draws. A draw row is {id, date, numbers, bonus numbers, user_input}.
 */
public class DrawList {

    /** Writes one of the lottery server's draw lines into the database. */
    public interface DrawWriter {
        void write(SQLiteDatabase db, String line);
    }

    /** How the app stores the lottery server's draws. */
    public static class Options {
        /**
         * Each server line is turned into table rows by this writer, so the line format is known
         * only to whoever passes it to setup.
         */
        final DrawWriter writer;

        public Options(DrawWriter writer) {
            this.writer = writer;
        }
    }

    /** The draws the list shows and the newest official draw id. */
    public static class StatsHelper {
        public List<String[]> draws;
        public int latestDrawId;
    }

    /**
     * The options are static and shared by every list, and setup must run before fetchDraws, which
     * reads the writer from here.
     */
    private static Options options;

    public static void setup(Activity activity, AppConfig config, View rootView, BillingHelper billing,
                             Options drawListOptions, boolean loadEnabled) {
        options = drawListOptions;
    }

    public static void createOptionsMenu(Activity activity, Menu menu, AppConfig config, MenuInflater inflater) {
        inflater.inflate(R.menu.draw_list_menu, menu);
    }

    /** The newest official draw id of the list shown in rootView, 0 before any load. */
    public static int getLatestDrawId(View rootView) {
        // show writes the id into the tag as an Integer. A tag that is missing or of another type
        // reads as 0.
        return rootView.getTag() instanceof Integer ? (Integer) rootView.getTag() : 0;
    }

    public static int latestDrawId(SQLiteDatabase db) {
        // Only official rows count, so draws the user added never move this id. With no official
        // rows, ifnull turns the NULL max into 0, which fetchDraws then treats as fetching every
        // draw.
        return (int) DatabaseUtils.longForQuery(db,
                "select ifnull(max(draw_id), 0) from drawsnumbers where user_input = ?", new String[]{"0"});
    }

    /**
     * Asks the lottery server for the draws after lastDrawId and writes each of its lines; returns
     * how many were written, or -1 when the server gave no answer.
     */
    public static int fetchDraws(Context context, SQLiteDatabase db, String serverUrl, int lastDrawId) {
        // The server gets lastDrawID as a form field. A null reply, or one without a draws array,
        // gives -1, so callers can tell a failed request from an answer with no new draws (0).
        JSONObject json = JsonClient.postForJson(context, serverUrl + "/getdraws.php", "lastDrawID=" + lastDrawId);
        JSONArray lines = json == null ? null : json.optJSONArray("draws");
        if (lines == null) {
            return -1;
        }
        // All lines are written in one transaction. If the writer throws, endTransaction in the
        // finally rolls back every line written so far.
        db.beginTransaction();
        try {
            for (int i = 0; i < lines.length(); i++) {
                options.writer.write(db, lines.optString(i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return lines.length();
    }

    /** The draws that match where (on table alias n), newest first. */
    static List<String[]> queryDraws(SQLiteDatabase db, String where, String limit, String... args) {
        // Both inner selects sort by number before group_concat, so each draw's numbers and bonus
        // numbers arrive sorted, joined by spaces. Bonus rows are matched on id and date.
        // max(user_input) is 1 when any number of the draw was entered by the user. The where text
        // must refer to alias n and comes before group by. limit comes after the newest-first
        // order, so paging counts draws, not number rows.
        Cursor c = db.rawQuery("select n.draw_id, n.draw_date, group_concat(n.draw_number, ' '), "
                + "(select group_concat(draw_number_joker, ' ') from (select * from drawsjokers order by draw_number_joker) j "
                + "where j.draw_id = n.draw_id and j.draw_date = n.draw_date), max(n.user_input) "
                + "from (select * from drawsnumbers order by draw_number) n " + where
                + " group by n.draw_id, n.draw_date order by n.draw_id desc " + limit, args);
        List<String[]> draws = new ArrayList<>();
        while (c.moveToNext()) {
            draws.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)});
        }
        c.close();
        return draws;
    }

    static String format(String[] draw) {
        return draw[0] + "   " + DateFormatter.formatDate(draw[1]) + "   " + draw[2] + "  +  " + draw[3];
    }

    static void show(View rootView, StatsHelper helper) {
        // The tag is set before the list is filled, so getLatestDrawId already gives the new id
        // while the list is being rebuilt.
        rootView.setTag(helper.latestDrawId);
        List<String> lines = new ArrayList<>();
        for (String[] draw : helper.draws) {
            lines.add(format(draw));
        }
        ((ListView) rootView.findViewById(R.id.drawList)).setAdapter(
                new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_list_item_1, lines));
    }

    /** Lists the draws that hold all the numbers the user enters; no numbers lists them all. */
    public static void showSearchDialog(final Activity activity, final AppConfig config, final String databaseName,
                                        final View rootView, final DrawListListener listener) {
        final EditText input = new EditText(activity);
        input.setHint(R.string.searchHint);
        new AlertDialog.Builder(activity).setTitle(R.string.search).setView(input)
                .setPositiveButton(R.string.wordAcceptValueWindowButton, (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    if (text.isEmpty()) {
                        listener.loadDraws();
                        return;
                    }
                    // Any run of non-digits separates numbers, so "5, 12" gives ["5", "12"]. The
                    // count is added as the last argument. The having clause then keeps only draws
                    // that hold every entered number: for 5 and 12, count(distinct draw_number)
                    // must be 2.
                    String[] numbers = text.split("\\D+");
                    String[] args = new String[numbers.length + 1];
                    System.arraycopy(numbers, 0, args, 0, numbers.length);
                    args[numbers.length] = String.valueOf(numbers.length);
                    SQLiteDatabase db = CommonUtils.openDatabase(activity, config, databaseName);
                    // The found draws replace the listener's draw list, so later reads of the
                    // helper see the search results until the next load.
                    StatsHelper helper = listener.getStatsHelper();
                    helper.draws = queryDraws(db, "where n.draw_id in (select draw_id from drawsnumbers where draw_number in ("
                            + String.join(",", Collections.nCopies(numbers.length, "?"))
                            + ") group by draw_id having count(distinct draw_number) = CAST(? AS INTEGER))", "", args);
                    db.close();
                    show(rootView, helper);
                }).show();
    }

    /** A form for a draw's id, date, numbers and bonus numbers, prefilled with the given numbers. */
    public static void showAddDrawDialog(final Activity activity, final AppConfig config, final String databaseName,
                                         final String mainTable, final String archiveTable, String numbers, String bonus,
                                         View rootView, final DrawListListener listener, boolean loadEnabled) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText[] fields = new EditText[4];
        int[] hints = {R.string.drawId, R.string.drawDate, R.string.drawNumbers, R.string.drawBonus};
        String[] texts = {"", "", numbers, bonus};
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new EditText(activity);
            fields[i].setHint(hints[i]);
            fields[i].setText(texts[i]);
            form.addView(fields[i]);
        }
        // Id and date are trimmed here. The number fields are passed as typed because parseNumbers
        // trims them itself.
        new AlertDialog.Builder(activity).setTitle(R.string.addNewDraw).setView(form)
                .setPositiveButton(R.string.wordAcceptValueWindowButton, (dialog, which) -> addDraw(activity, config,
                        databaseName, mainTable, archiveTable, listener, fields[0].getText().toString().trim(),
                        fields[1].getText().toString().trim(), fields[2].getText().toString(), fields[3].getText().toString()))
                .show();
    }

    /** The distinct numbers from 1 to max in text, or null when they are not min to maxCount of them. */
    private static TreeSet<Integer> parseNumbers(String text, int minCount, int maxCount, int max) {
        TreeSet<Integer> numbers = new TreeSet<>();
        // A leading non-digit gives an empty first part, and empty text gives [""]; both are
        // refused. More than three digits is refused before parseInt, so a long entry cannot
        // overflow. Duplicates are refused because the set then holds fewer numbers than there are
        // parts: "3 7 3" gives {3, 7}, size 2 against 3 parts, so null.
        String[] parts = text.trim().split("\\D+");
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3 || Integer.parseInt(part) < 1 || Integer.parseInt(part) > max) {
                return null;
            }
            numbers.add(Integer.parseInt(part));
        }
        return numbers.size() == parts.length && numbers.size() >= minCount && numbers.size() <= maxCount ? numbers : null;
    }

    private static boolean isDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        // Without leniency, impossible dates such as 2023-02-30 fail to parse instead of rolling
        // over. The regex also rejects forms SimpleDateFormat would accept, such as 2023-2-3.
        format.setLenient(false);
        try {
            return text.matches("\\d{4}-\\d{2}-\\d{2}") && format.parse(text) != null;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Stores a draw the user entered (user_input=1) and reloads the list; input outside the
     * settings' pick counts and ranges is refused, and a draw stored already is shown instead.
     */
    static void addDraw(Activity activity, AppConfig config, String databaseName, String mainTable, String archiveTable,
                        DrawListListener listener, String id, String date, String numbersText, String bonusText) {
        AppConfig.Settings s = config.settings;
        TreeSet<Integer> numbers = parseNumbers(numbersText, s.minNumbersToPick, s.maxNumbersToPick, s.maxNumber);
        TreeSet<Integer> bonus = parseNumbers(bonusText, s.minBonusToPick, s.maxBonusToPick, s.maxBonusNumber);
        // At most nine digits keeps the id within range for Long.valueOf below and within int for
        // the later Integer.valueOf.
        if (!id.matches("\\d{1,9}") || !isDate(date) || numbers == null || bonus == null) {
            MessageDialog.show(activity, activity.getString(R.string.invalidDraw,
                    s.minNumbersToPick, s.maxNumber, s.minBonusToPick, s.maxBonusNumber));
            return;
        }
        SQLiteDatabase db = CommonUtils.openDatabase(activity, config, databaseName);
        try {
            // An existing draw is found by id alone, whatever its date. The user is shown that
            // draw and told whether it is their own or official, and nothing is written.
            List<String[]> stored = queryDraws(db, "where n.draw_id = ?", "", id);
            if (!stored.isEmpty()) {
                String[] draw = stored.get(0);
                Map<Integer, String> links = new HashMap<>();
                links.put(Integer.valueOf(draw[0]), format(draw));
                listener.showUserDraw(links, activity.getString(R.string.userDrawMsg),
                        activity.getString(R.string.drawId) + " " + draw[0] + ":",
                        activity.getString(R.string.userDrawExists) + " "
                                + activity.getString("1".equals(draw[4]) ? R.string.userDraw : R.string.officialDraw),
                        "", false);
                return;
            }
            db.beginTransaction();
            // One row is written per number, all marked user_input 1 and inserted in one
            // transaction. The bonus rows get is_extra_number 0.
            for (int number : numbers) {
                db.execSQL("insert into " + mainTable + " (draw_id, draw_date, draw_number, user_input) values (?, ?, ?, 1)",
                        new Object[]{Long.valueOf(id), date, number});
            }
            for (int number : bonus) {
                db.execSQL("insert into " + archiveTable
                                + " (draw_id, draw_date, draw_number_joker, is_extra_number, user_input) values (?, ?, ?, 0, 1)",
                        new Object[]{Long.valueOf(id), date, number});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
            db.close();
        }
        // The reload runs only after a successful insert; the refusal and duplicate paths return
        // earlier.
        listener.loadDraws();
    }

    /** Loads a page {offset, count} of the stored draws, first fetching the server's when there are none. */
    public static class LoadDrawsTask extends AsyncTask<int[], Void, StatsHelper> {
        private final Activity activity;
        private final AppConfig config;
        private final String databaseName, serverUrl, mainTable;
        private final View rootView;
        private final DrawListListener listener;
        private final boolean online, loadEnabled;

        public LoadDrawsTask(Activity activity, AppConfig config, String databaseName, String serverUrl, View rootView,
                             DrawListListener listener, String mainTable, String archiveTable, boolean online,
                             boolean isLocked, int purchaseState, BillingHelper billing, boolean loadEnabled,
                             boolean isActive) {
            this.activity = activity;
            this.config = config;
            this.databaseName = databaseName;
            this.serverUrl = serverUrl;
            this.rootView = rootView;
            this.listener = listener;
            this.mainTable = mainTable;
            this.online = online;
            this.loadEnabled = loadEnabled;
        }

        @Override
        protected StatsHelper doInBackground(int[]... params) {
            SQLiteDatabase db = CommonUtils.openDatabase(activity, config, databaseName);
            try {
                // The server is asked only when loading is enabled, the device is online and the
                // table has no rows at all. Its result is not checked: on failure the page is read
                // from the empty table.
                if (loadEnabled && online && DatabaseUtils.queryNumEntries(db, mainTable) == 0) {
                    fetchDraws(activity, db, serverUrl, 0);
                }
                StatsHelper helper = new StatsHelper();
                // params[0] is {offset, count} while the query takes count then offset. For {20,
                // 10} this gives "limit 10 offset 20", the 21st to 30th newest draws.
                helper.draws = queryDraws(db, "", "limit ? offset ?",
                        String.valueOf(params[0][1]), String.valueOf(params[0][0]));
                helper.latestDrawId = latestDrawId(db);
                return helper;
            } finally {
                db.close();
            }
        }

        @Override
        protected void onPostExecute(StatsHelper helper) {
            // The listener gets the helper before show, so a later search fills this same helper.
            listener.setStatsHelper(helper);
            show(rootView, helper);
        }
    }
}
