/*
 * Small wrappers for view visibility, a one-button alert and blocking touches on a window.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/** Small view and dialog helpers. */
public class UiHelper {

    public static void setViewVisible(View view, boolean visible) {
        // INVISIBLE keeps the view's space in the layout, so hiding it does not shift its
        // neighbours.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public static void showAlert(Context context, String title, String message, int icon, String button) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setIcon(icon)
                .setPositiveButton(button, null).show();
    }

    /** Lets touches reach the activity's window, or stops them. */
    public static void setInteractionEnabled(Activity activity, boolean enabled) {
        // While FLAG_NOT_TOUCHABLE is set the window ignores every touch, so each disable needs a
        // later enable or the screen stays unresponsive.
        if (enabled) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}
