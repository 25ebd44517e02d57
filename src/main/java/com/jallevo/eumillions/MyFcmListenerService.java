/*
 * Receives Firebase Cloud Messaging data messages and token refreshes for the app.
 * onMessageReceived passes the string under the "jsonMessage" data key to handleJsonMessage.
 * handleJsonMessage parses that string and then does one of two things. It either stores a new
 * draw in the local SQLite database and optionally notifies the user of its numbers, or it shows a
 * plain message notification. onNewToken forwards each refreshed token to NotificationHelper, and
 * the draw path depends on the shared usrChooseStats preference and
 * MainActivityFragment.appConfig.
 */
package com.jallevo.eumillions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jallevo.educatednumbers.DateFormatter;
import com.jallevo.educatednumbers.NotificationHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.MessageFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {


    /**
     * Called when message is received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        final String jsonidentifier = "jsonMessage";

        Map<String,String> data = remoteMessage.getData();


        // Data messages without this key are dropped, and no other payload field is ever read.
        if (data.containsKey(jsonidentifier)) {
            handleJsonMessage(getApplicationContext(),
                    "com.jallevo.eumillions.DISPLAY_MESSAGE",
                    data.get(jsonidentifier));
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        com.jallevo.educatednumbers.CommonUtils.log("GCM", "Refreshed token");

        // The token is registered again on every refresh, and the string and false flag are
        // forwarded unchanged to NotificationHelper.
        NotificationHelper.registerToken(getApplication().getApplicationContext(), token, "https://lottery.example", false);

    }


    /**
     * Draw handling needs both isDraw and the usrChooseStats preference, which is true when unset.
     * If either is false and isMessage is true, a message notification is shown instead.
     * optBoolean yields false for missing keys, so a payload with neither flag does nothing.
     */
    private static void handleJsonMessage(Context context, String displayMessageAction, String jsonMessage) {

        // This is captured once before any retry, so the draw notification carries the arrival
        // time, not the time of a later attempt.
        long when = System.currentTimeMillis();

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonMessage);
        } catch (JSONException e) {
            // Invalid JSON leaves jsonObject null after the error is logged, which skips all
            // handling below.
            jsonObject = null;
            com.jallevo.educatednumbers.CommonUtils.log("MyFcmListenerService JSONException", e.toString());
        }

        if (jsonObject != null) {


            boolean isDraw = jsonObject.optBoolean("isDraw");
            boolean isMessage = jsonObject.optBoolean("isMessage");

            if (com.jallevo.educatednumbers.CommonUtils.getPreferences(context).getBoolean("usrChooseStats", true) && isDraw) {


                // There are at most five attempts, because i is incremented at the top of each
                // pass and the loop stops once success is true or i reaches 5. Only an
                // SQLiteException leads to another attempt, and any other exception leaves the
                // method.
                boolean success = false;
                int i = 0;
                do {
                    i++;


                    try {
                        // The headline is the localized prefix, the formatted drawDate and the
                        // drawID. It serves as both the notification title and the first
                        // line of its body.
                        String headline = context.getString(R.string.newDrawMessageGCM) +
                                " " + DateFormatter.formatDate(jsonObject.optString("drawDate")) +
                                ", " + jsonObject.optString("drawID");


                        // Each attempt opens its own database handle, inserts the draw parsed from
                        // the same JSON and closes the handle, even when the insert fails, before
                        // the notification is built. The returned record supplies the numbers
                        // shown below.
                        SQLiteDatabase myDataBase = com.jallevo.educatednumbers.CommonUtils.openDatabase(context, MainActivityFragment.appConfig, "jallevo.eumillions.db");
                        DrawDatabaseWriter drawDatabaseWriter = new DrawDatabaseWriter(myDataBase);
                        DrawDatabaseWriter.DrawRecord draw;
                        try {
                            draw = drawDatabaseWriter.insertDrawFromJson(jsonObject);
                        } finally {
                            myDataBase.close();
                        }

                        if (jsonObject.optBoolean("generateNotification")) {

                            String drawn = "";
                            String bonus = "";
                            String textMessage;

                            // Each value is prefixed with a comma, so substring(1) later drops the
                            // leading one. For numbers 3, 17, 22, drawn becomes ",3,17,22" and
                            // then "3,17,22".
                            for (int k = 0; k < draw.drawNumbers.length; k++) {
                                drawn += "," + draw.drawNumbers[k];
                            }
                            for (int k = 0; k < draw.drawBonuses.length; k++) {
                                bonus += "," + draw.drawBonuses[k];
                            }

                            // The template keeps only the first space-separated word of
                            // userChosenNumbersTitle and turns line breaks in the bonus label into
                            // spaces. It leaves {0} for the numbers and {1} for the bonuses.
                            textMessage = context.getString(R.string.userChosenNumbersTitle).split(" ")[0] + ": {0}\n" +
                                    context.getString(R.string.bonusNumber).replaceAll("(\\r|\\n)", " ") +
                                    ": {1}";
                            // The headline is prepended before MessageFormat fills {0} and {1}, so
                            // the body reads headline, numbers line, bonus line.
                            textMessage = MessageFormat.format(headline + "\n" + textMessage, drawn.substring(1), bonus.substring(1));

                            NotificationHelper.showDrawNotification(context, MainActivityFragment.class, displayMessageAction, jsonMessage, textMessage, headline, R.drawable.logo_smal_notificationl, when);
                        }
                        success = true;
                    } catch (SQLiteException e) {

                        success = false;
                        // Every failed attempt is logged and reported on its own, so five failures
                        // give five reports.
                        com.jallevo.educatednumbers.CommonUtils.log("MyFcmListenerService generateNotification SQLiteException", e.toString());
                        com.jallevo.educatednumbers.CommonUtils.reportError(700, null, null);
                    }

                } while (!success && i < 5);

            } else if (isMessage) {
                String title = jsonObject.optString("messageTitle");
                String message = jsonObject.optString("messageBody");
                String url = jsonObject.optString("messageURL");
                // A message with an empty title is not shown, even when a body or URL is present.
                if (title.length() > 0) {
                    NotificationHelper.showMessageNotification(context, MainActivityFragment.class, displayMessageAction, jsonMessage, title, message, url, R.drawable.logo_smal_notificationl);
                }
            }


        }
    }

}
