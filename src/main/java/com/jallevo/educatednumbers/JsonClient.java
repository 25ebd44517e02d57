package com.jallevo.educatednumbers;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Posts form parameters to a server and reads its JSON answer. */
public class JsonClient {

    /**
     * Returns the parsed answer, or null on any failure. The preference serverUrl, when set,
     * replaces the scheme and host of the URL.
     */
    public static JSONObject postForJson(Context context, String url, String params) {
        try {
            String server = CommonUtils.getPreferences(context).getString("serverUrl", "");
            URL target = server.isEmpty() ? new URL(url) : new URL(server + new URL(url).getFile());
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            CommonUtils.log("JsonClient", url + ": " + e);
            return null;
        }
    }
}
