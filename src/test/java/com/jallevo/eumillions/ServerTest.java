/*
 * Calls JsonClient.postForJson directly and checks the parsed JSON the server returns. Both the
 * app's server constant and the statistics host must be answered by the server from stubs/, whose
 * URL AppTest stores in the preferences. A request to a port with nothing listening returns null
 * instead of throwing.
 */
package com.jallevo.eumillions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.JsonClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ServerTest extends AppTest {

    @Test
    public void readsDrawLinesAndSharedNumbersFromTheStandIn() throws Exception {
        // "lastDrawID=39" asks for the draws after 39, so exactly one line, for draw 40, comes
        // back.
        JSONObject draws = JsonClient.postForJson(RuntimeEnvironment.getApplication(), MainActivityFragment.SERVER + "/getdraws.php", "lastDrawID=39");
        // draw 40 of stubs/draws.txt; bonus 5 last came in draw 39, number 30 in draw 34 (its 7th time)
        assertEquals(1, draws.getJSONArray("draws").length());
        String line = draws.getJSONArray("draws").getString(0);
        // Each draw is one string with fields separated by '#'. The first 20 characters cover the
        // id, the date and the start of the third field.
        assertEquals("40#2026-05-22#5,0,6#", line.substring(0, 20));
        // Field 7 of the '#'-split line.
        assertEquals("30,5,24,4.71,7,48,3.50", line.split("#")[7]);
        JSONObject shared = JsonClient.postForJson(RuntimeEnvironment.getApplication(),
                "https://stats.example/getusrnumsstat.php", "regID=t&plusplus=0");
        assertEquals("40", shared.getJSONArray("JsonRespDrawID").getJSONObject(0).getString("drawID"));
        assertEquals(5, shared.getJSONObject("numbers").getInt("7"));
        assertEquals(5, shared.getJSONObject("bonus").getInt("11"));
        // Port 1 on the local host has no listener, so the request fails, and postForJson reports
        // the failure with null.
        CommonUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("serverUrl", "http://127.0.0.1:1").commit();
        assertNull(JsonClient.postForJson(RuntimeEnvironment.getApplication(), MainActivityFragment.SERVER + "/getdraws.php", ""));
    }
}
