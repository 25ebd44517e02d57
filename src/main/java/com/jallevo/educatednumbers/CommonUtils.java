package com.jallevo.educatednumbers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Preferences, logging, error reports and the draws database shared by all screens. */
public class CommonUtils {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /** There is no crash-report service: the error code is logged. */
    public static void reportError(int code, String message, Throwable error) {
        log("reportError", code + " " + message + " " + error);
    }

    /** The preference defaults the screens read, with the given values over them. */
    public static Map<String, Object> loadDefaults(Map<String, Object> values) {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("usrChooseStats", true);
        defaults.put("hotColdNoOfDraws", 20);
        defaults.put("savedUserLevel", 1);
        defaults.put(UserSettings.DRAW_LOADING, true);
        if (values != null) {
            defaults.putAll(values);
        }
        return defaults;
    }

    /** Opens the draws database, creating its tables when they are missing. */
    public static SQLiteDatabase openDatabase(Context context, AppConfig config, String name) {
        SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        db.execSQL("create table if not exists drawsnumbers(draw_id INTEGER, draw_date TEXT, draw_number INTEGER, "
                + "delay_number, delay_order, delay_avg, total_appear_number, total_appear_order, total_percent, user_input INTEGER)");
        db.execSQL("create table if not exists drawsjokers(draw_id INTEGER, draw_date TEXT, draw_number_joker INTEGER, "
                + "delay_number_joker, total_appear_number_joker, is_extra_number, user_input INTEGER)");
        return db;
    }
}
