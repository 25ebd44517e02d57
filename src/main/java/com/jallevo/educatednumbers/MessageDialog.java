/*
 * Shows a message in a dialog whose single OK button only closes it, and returns that dialog
 * already shown.
 */
package com.jallevo.educatednumbers;

import android.app.AlertDialog;
import android.content.Context;

/** A plain message with an OK button. */
public class MessageDialog {

    public static AlertDialog show(Context context, String message) {
        return new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(R.string.wordAcceptValueWindowButton, null).show();
    }
}
