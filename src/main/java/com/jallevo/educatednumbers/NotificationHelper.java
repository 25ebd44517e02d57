/*
 * Registers a push token with the lottery server and posts notifications that open either the
 * activity or a link. registerToken writes the token to the preferences only after the server
 * answers with success 1. Both show methods build an Intent and hand it to notify. notify makes
 * sure the channel exists, then posts an auto-cancelling notification whose tap fires that intent.
 */
package com.jallevo.educatednumbers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

/** Push messages: the token's registration with the lottery server and the notifications. */
public class NotificationHelper {
    private static final String CHANNEL = "draws";

    /** Keeps the token as the registration id once the lottery server has taken it. */
    public static void registerToken(Context context, String token, String serverUrl, boolean isActive) {
        // The token goes as the form body regID=<token>. postForJson returns null on any network
        // or parse failure, and then nothing is stored.
        JSONObject json = JsonClient.postForJson(context, serverUrl + "/register.php", "regID=" + token);
        if (json != null && json.optInt("success") == 1) {
            CommonUtils.getPreferences(context).edit().putString("registrationId", token).apply();
        }
    }

    public static void showDrawNotification(Context context, Class<?> activity, String action, String message,
                                            String text, String title, int icon, long when) {
        notify(context, new Intent(context, activity).setAction(action).putExtra("message", message), title, text, icon, when);
    }

    /** Opens the message's URL when it has one, else the app with the message. */
    public static void showMessageNotification(Context context, Class<?> activity, String action, String message,
                                               String title, String text, String url, int icon) {
        // An empty url keeps the tap inside the app, with the message as an extra. Any other url
        // is opened with ACTION_VIEW.
        Intent intent = url.isEmpty() ? new Intent(context, activity).setAction(action).putExtra("message", message)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        notify(context, intent, title, text, icon, System.currentTimeMillis());
    }

    private static void notify(Context context, Intent intent, String title, String text, int icon, long when) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL).setSmallIcon(icon)
                .setContentTitle(title).setContentText(text).setStyle(new Notification.BigTextStyle().bigText(text))
                .setWhen(when).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, (int) when, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        // The low 32 bits of when serve as both the notification id and the pending intent's
        // request code. Two notifications with the same time therefore replace each other, while
        // different times keep separate entries and extras.
        manager.notify((int) when, notification);
    }
}
