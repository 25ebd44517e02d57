/*
 * Turns StatsRows into list rows of up to five text columns in the list_row layout. getView reuses
 * the recycled row when the list passes one. Each column's visibility, text and colour are
 * therefore set on every call, so values from an earlier row cannot stay behind.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Shows StatsRows in the columns of the shared row layout; bonus rows in the bonus colour. */
public class StatsAdapter extends ArrayAdapter<StatsRow> {
    private static final int[] COLUMNS = {R.id.col1, R.id.col2, R.id.col3, R.id.col4, R.id.col5};

    public StatsAdapter(Context context, ArrayList<StatsRow> rows) {
        super(context, R.layout.list_row, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_row, parent, false);
        StatsRow item = getItem(position);
        for (int i = 0; i < COLUMNS.length; i++) {
            TextView column = row.findViewById(COLUMNS[i]);
            // Columns beyond the row's length are hidden and blanked. Any entries beyond five are
            // not shown.
            column.setVisibility(i < item.columns.length ? View.VISIBLE : View.GONE);
            column.setText(i < item.columns.length ? item.columns[i] : "");
            column.setTextColor(getContext().getColor(item.bonus ? R.color.jockerColor2 : R.color.numbersTitleColor));
        }
        return row;
    }
}
