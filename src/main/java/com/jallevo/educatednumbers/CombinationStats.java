package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The combination statistics: each allocation of a draw's numbers (how many are odd and how many
 * even), how often it came and the last draw it came in. Rows are {allocation, times, last draw};
 * a row's view id is its odd count.
 */
public class CombinationStats extends StatsAdapter {
    private static final int[] HEADERS = {R.id.combHeaderAllocation, R.id.combHeaderTimes, R.id.combHeaderLast};
    private static final String[] ORDERS = {"order by odd", "order by times", "order by lastAppearDrawID"};
    /** The database the statistics were last loaded from. */
    static String databaseName;

    /** The query a load runs and where it shows its rows. */
    public static class QueryOptions {
        public boolean useOrder, descending;
        public String orderBy;
        public Activity activity;
        public AppConfig config;
        public String databaseName;
        public View rootView;
    }

    /** Handed on by the statistics screen with each load; no load reads anything from it. */
    public static class State {
    }

    public CombinationStats(Activity activity) {
        super(activity, new ArrayList<>());
    }

    static String label(Context context, AppConfig config, int oddCount) {
        return context.getString(R.string.allocation, oddCount, config.settings.numbersPerDraw - oddCount);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.setId(Integer.parseInt(getItem(position).columns[0].replaceAll("\\D.*", "")));
        return row;
    }

    /**
     * A column header's click loads the list sorted by that column, the direction flipped when it
     * sorts already, and gives the new options; any other click gives null.
     */
    public static QueryOptions handleClick(int viewId, QueryOptions options, CombinationStats adapter, State state) {
        for (int i = 0; i < HEADERS.length; i++) {
            if (HEADERS[i] == viewId) {
                QueryOptions next = new QueryOptions();
                next.useOrder = true;
                next.orderBy = ORDERS[i];
                next.descending = ORDERS[i].equals(options.orderBy) && !options.descending;
                next.activity = options.activity;
                next.config = options.config;
                next.databaseName = options.databaseName;
                next.rootView = options.rootView;
                // One load at a time, so the last tap's order is the one that stays shown.
                new LoadTask(adapter, next, state, null).execute(next);
                return next;
            }
        }
        return null;
    }

    public static void createOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.export_menu, menu);
    }

    public static void setViewsVisibility(View rootView, int[] viewIds, int visibility) {
        for (int id : viewIds) {
            rootView.findViewById(id).setVisibility(visibility);
        }
    }

    /** The column headers and the rows. */
    public static void setClickListeners(View rootView, View.OnClickListener listener) {
        for (int id : HEADERS) {
            rootView.findViewById(id).setOnClickListener(listener);
        }
        ((ListView) rootView.findViewById(R.id.combList)).setOnItemClickListener((list, row, position, id) -> listener.onClick(row));
    }

    public static void setLongClickListeners(View rootView, View.OnLongClickListener listener) {
        ((ListView) rootView.findViewById(R.id.combList)).setOnItemLongClickListener(
                (list, row, position, id) -> listener.onLongClick(row));
    }

    /** Computes the rows the options ask for from the stored draws and shows them. */
    public static class LoadTask extends AsyncTask<QueryOptions, Void, ArrayList<StatsRow>> {
        private final CombinationStats adapter;
        private final QueryOptions options;

        public LoadTask(CombinationStats adapter, QueryOptions options, State state, Object extra) {
            this.adapter = adapter;
            this.options = options;
        }

        @Override
        protected ArrayList<StatsRow> doInBackground(QueryOptions... params) {
            QueryOptions o = params[0];
            databaseName = o.databaseName;
            SQLiteDatabase db = CommonUtils.openDatabase(o.activity, o.config, o.databaseName);
            Cursor c = db.rawQuery("select odd, count(*) times, max(draw_id) lastAppearDrawID from "
                    + "(select draw_id, sum(draw_number % 2) odd from drawsnumbers group by draw_id, draw_date) group by odd "
                    + (o.useOrder ? o.orderBy + (o.descending ? " desc" : " asc") : ""), null);
            ArrayList<StatsRow> rows = new ArrayList<>();
            while (c.moveToNext()) {
                rows.add(new StatsRow(false, label(o.activity, o.config, c.getInt(0)), c.getString(1), c.getString(2)));
            }
            c.close();
            db.close();
            return rows;
        }

        @Override
        protected void onPostExecute(ArrayList<StatsRow> rows) {
            adapter.clear();
            adapter.addAll(rows);
            ListView list = options.rootView.findViewById(R.id.combList);
            if (list.getAdapter() != adapter) {
                list.setAdapter(adapter);
            }
        }
    }
}
