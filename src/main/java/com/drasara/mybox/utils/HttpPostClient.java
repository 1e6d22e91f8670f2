package com.drasara.mybox.utils;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a JSON body and parses the JSON reply; null on any failure.
 */
public class HttpPostClient {
    private static final String TAG = "HttpPostClient";

    public static JSONObject sendHttpPost(String url, JSONObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(JSONParser2.TIMEOUT_MS);
            connection.setReadTimeout(JSONParser2.TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try {
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
                return new JSONObject(JSONParser2.read(connection.getInputStream()));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Logcat.e(TAG, "sendHttpPost: " + e);
            return null;
        }
    }
}
