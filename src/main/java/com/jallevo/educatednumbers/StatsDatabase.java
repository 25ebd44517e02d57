/*
 * Computes per-number statistics for the shared numbers screen, sorts them and turns them into
 * list rows. parseStats joins the server's users' counts with counts read from the local draws
 * tables. sortStats orders that array in place by the chosen column. buildRows flattens the main
 * and bonus arrays into StatsRows for StatsAdapter, and updateSortHeaders marks the sorting
 * column. When several sort flags are set, delay wins over total and total over users.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/** The shared numbers: how many users shared each number, with its statistics from the local draws. */
public class StatsDatabase {
    private final Context context;
    private final String databaseName;
    private final AppConfig config;

    /** A number's users' count and, from the local draws, its delay, total and hot/cold count. */
    public static class NumberStat {
        public int number, delay, total, hotCold, users;
    }

    /** Which column sorts: 0 none, 1 ascending, 2 descending. */
    public static class StatsSort {
        public int byNumber, byDelay, byTotal, byUser;
    }

    public StatsDatabase(Context context, String databaseName, AppConfig config) {
        this.context = context;
        this.databaseName = databaseName;
        this.config = config;
    }

    public StatsDatabase(Context context, AppConfig config) {
        this(context, null, config);
    }

    public static boolean databaseExists(Context context, String databaseName, AppConfig config) {
        // True when a file with that name exists in the app's database directory, whatever it
        // contains.
        return context.getDatabasePath(databaseName).exists();
    }

    public static void inflateMenu(Menu menu, MenuInflater inflater, boolean withRefresh) {
        inflater.inflate(R.menu.stats_menu, menu);
    }

    /**
     * One stat for each main (or bonus) number: the users' count from the stats server's answer;
     * the delay (draws since it last came), the total and how often it came in the last
     * numOfDraws draws, from the local draws.
     */
    public NumberStat[] parseStats(boolean isJoker, JSONObject json, int numOfDraws) {
        // There is one slot per possible number, so stats[n - 1] holds number n. A missing users
        // object gives every number a count of 0.
        NumberStat[] stats = new NumberStat[isJoker ? config.settings.maxBonusNumber : config.settings.maxNumber];
        JSONObject users = json.optJSONObject(isJoker ? "bonus" : "numbers");
        for (int i = 0; i < stats.length; i++) {
            stats[i] = new NumberStat();
            stats[i].number = i + 1;
            // -1 marks a number not yet seen in the newest-first scan.
            stats[i].delay = -1;
            stats[i].users = users == null ? 0 : users.optInt(String.valueOf(i + 1));
        }
        SQLiteDatabase db = CommonUtils.openDatabase(context, config, databaseName);
        Cursor c = db.rawQuery(isJoker ? "select draw_id, draw_number_joker from drawsjokers order by draw_id desc"
                : "select draw_id, draw_number from drawsnumbers order by draw_id desc", null);
        // Maps each draw id to its position from the newest, because the query returns several
        // rows per draw. Draws 40, 39 and 38 get indexes 0, 1 and 2.
        Map<Integer, Integer> drawIndex = new HashMap<>();
        while (c.moveToNext()) {
            Integer index = drawIndex.get(c.getInt(0));
            if (index == null) {
                index = drawIndex.size();
                drawIndex.put(c.getInt(0), index);
            }
            int n = c.getInt(1);
            // Values outside the game's range are skipped, but their draw has already been counted
            // in drawIndex.
            if (n < 1 || n > stats.length) {
                continue;
            }
            NumberStat stat = stats[n - 1];
            stat.total++;
            // Rows come newest first, so a number's first appearance sets its delay to that draw's
            // index. A number drawn in 39 but not in 40 gets delay 1.
            if (stat.delay < 0) {
                stat.delay = index;
            }
            // With numOfDraws 10, only draws at indexes 0 to 9 add to hotCold.
            if (index < numOfDraws) {
                stat.hotCold++;
            }
        }
        c.close();
        db.close();
        for (NumberStat stat : stats) {
            if (stat.delay < 0) {
                // A number never drawn gets the count of all draws seen, one more than the oldest
                // index. With three draws its delay is 3.
                stat.delay = drawIndex.size();
            }
        }
        return stats;
    }

    public void sortStats(NumberStat[] stats, StatsSort sort) {
        // The first nonzero flag among delay, total and users picks the key; otherwise the number
        // is used.
        Comparator<NumberStat> order = sort.byDelay > 0 ? Comparator.comparingInt(s -> s.delay)
                : sort.byTotal > 0 ? Comparator.comparingInt(s -> s.total)
                : sort.byUser > 0 ? Comparator.comparingInt(s -> s.users)
                : Comparator.comparingInt(s -> s.number);
        // A 2 on any of the four flags reverses the chosen order.
        if (sort.byDelay == 2 || sort.byTotal == 2 || sort.byUser == 2 || sort.byNumber == 2) {
            order = order.reversed();
        }
        // Ties break by ascending number after any reversal, so equal delays list 3 before 7 even
        // when the order is descending.
        Arrays.sort(stats, order.thenComparingInt(s -> s.number));
    }

    /** The main numbers' rows, then the bonus numbers'; the columns follow the screen's headers. */
    public ArrayList<StatsRow> buildRows(NumberStat[] mainStats, NumberStat[] bonusStats, Object filter, boolean withUsers) {
        ArrayList<StatsRow> rows = new ArrayList<>();
        // Rows from bonusStats are flagged by comparing the array reference. Each row's five
        // columns are number, delay, total, hotCold and users.
        for (NumberStat[] stats : new NumberStat[][]{mainStats, bonusStats}) {
            for (NumberStat s : stats) {
                if (s != null) {
                    rows.add(new StatsRow(stats == bonusStats, String.valueOf(s.number), String.valueOf(s.delay),
                            String.valueOf(s.total), String.valueOf(s.hotCold), String.valueOf(s.users)));
                }
            }
        }
        return rows;
    }

    /** Marks the header of the sorting column with the direction. */
    public void updateSortHeaders(View rootView, StatsSort sort) {
        int[][] headers = {{R.id.tViewStatsNumber, R.string.colNumber, sort.byNumber},
                {R.id.tViewStatsDelay, R.string.colDelay, sort.byDelay},
                {R.id.tViewStatsTotal, R.string.colTotal, sort.byTotal},
                {R.id.tViewStatsNumberUser, R.string.colUsers, sort.byUser}};
        for (int[] h : headers) {
            ((TextView) rootView.findViewById(h[0])).setText(
                    context.getString(h[1]) + (h[2] == 1 ? " \u25B2" : h[2] == 2 ? " \u25BC" : ""));
        }
    }
}
