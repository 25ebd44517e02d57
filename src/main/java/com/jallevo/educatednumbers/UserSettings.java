package com.jallevo.educatednumbers;

import android.content.Context;

/** The user's choices kept in the preferences. */
public class UserSettings {
    static final String DRAW_LOADING = "drawLoadingEnabled";

    /** Whether draws may be loaded from the lottery server; true when never set. */
    public static boolean isDrawLoadingEnabled(Context context) {
        return CommonUtils.getPreferences(context).getBoolean(DRAW_LOADING, true);
    }
}
