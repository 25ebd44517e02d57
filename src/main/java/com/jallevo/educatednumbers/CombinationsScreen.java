package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The draws of one allocation (how many of their numbers are odd); only for a bought app. */
public class CombinationsScreen {

    /**
     * While purchases are locked only the purchase popup shows; otherwise the draws whose odd
     * count is oddCount are listed.
     */
    public static void open(Activity activity, AppConfig config, PopupFactory.PopupHolder purchasePopup, int oddCount,
                            RequestParameters parameters, NavigationState state, Object extra) {
        if (parameters.locked) {
            PopupFactory.show(activity, purchasePopup);
            return;
        }
        SQLiteDatabase db = CommonUtils.openDatabase(activity, config, CombinationStats.databaseName);
        List<String> lines = new ArrayList<>();
        for (String[] draw : DrawList.queryDraws(db, "where n.draw_id in (select draw_id from drawsnumbers "
                + "group by draw_id, draw_date having sum(draw_number % 2) = CAST(? AS INTEGER))", "", String.valueOf(oddCount))) {
            lines.add(DrawList.format(draw));
        }
        db.close();
        new AlertDialog.Builder(activity).setTitle(CombinationStats.label(activity, config, oddCount))
                .setItems(lines.toArray(new String[0]), null).show();
    }
}
