/*
 * Sends Firebase messages to MyFcmListenerService by putting a JSON string under "jsonMessage" in
 * the RemoteMessage data, then reads the notifications it posts. A draw message stores the draw's
 * rows and posts one notification that opens the main activity. A plain message posts a
 * notification only when it has a title, non-JSON input posts nothing, and a new token becomes the
 * registration id.
 */
package com.jallevo.eumillions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.jallevo.educatednumbers.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class PushTest extends AppTest {

    private static List<Notification> receive(String json) {
        Bundle data = new Bundle();
        data.putString("jsonMessage", json);
        // Each call builds a fresh service and invokes onMessageReceived directly. The returned
        // list holds every notification posted so far in the test, not only the ones from this
        // message.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void drawMessageStoresTheDrawAndNotifiesItsNumbers() {
        // One earlier row for number 5 (draw 1) gives the new draw's 5 a history to compute from,
        // while 14 has none.
        sql("insert into drawsnumbers (draw_id, draw_date, draw_number, delay_number, user_input) values (1, '2026-01-02', 5, 3, 0)");
        List<Notification> posted = receive("{\"isDraw\":true,\"drawID\":2,\"drawDate\":\"2026-01-06\","
                + "\"drawNumbers\":[5,14,25,36,49],\"drawBonus\":[4,9],\"generateNotification\":true}");
        // 1 inserted row plus one row per main number of draw 2 gives 6. The bonus numbers add no
        // rows to drawsnumbers.
        assertEquals(6, count(null));
        assertEquals(1, posted.size());
        String text = posted.get(0).extras.getString(Notification.EXTRA_TEXT);
        assertTrue(text.startsWith("New draw "));
        assertEquals(MainActivityFragment.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(text.endsWith(", 2\nNumbers: 5,14,25,36,49\nBonus numbers: 4,9"));
        // 5 has earlier rows (order 0); 14, which follows it, has none and takes no order
        SQLiteDatabase db = CommonUtils.openDatabase(RuntimeEnvironment.getApplication(), null, MainActivityFragment.DATABASE);
        assertEquals("0", DatabaseUtils.stringForQuery(db, "select delay_order from drawsnumbers where draw_id = 2 and draw_number = 5", null));
        assertEquals("", DatabaseUtils.stringForQuery(db, "select delay_order from drawsnumbers where draw_id = 2 and draw_number = 14", null));
        db.close();
    }

    @Test
    public void plainMessageNotifiesOnlyWithATitle() {
        // A message with an empty title posts nothing. Because the returned list grows across
        // calls, the two zero results leave the "News" notification at index 0.
        assertEquals(0, receive("{\"isMessage\":true,\"messageTitle\":\"\",\"messageBody\":\"b\",\"messageURL\":\"\"}").size());
        assertEquals(0, receive("not json").size());
        List<Notification> posted = receive("{\"isMessage\":true,\"messageTitle\":\"News\",\"messageBody\":\"b\",\"messageURL\":\"\"}");
        assertEquals("News", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void newTokenIsRegisteredAndKept() {
        // The activity is started before the token arrives. The token then becomes readable
        // through the activity's static getter, and the service counts as available.
        start();
        Robolectric.buildService(MyFcmListenerService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", MainActivityFragment.getRegistrationId());
        assertTrue(MainActivityFragment.isServiceAvailable());
    }
}
