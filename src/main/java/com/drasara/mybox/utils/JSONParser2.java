package com.drasara.mybox.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET of a URL that already holds its parameters; the reply parsed as JSON. Null on any
 * failure: the callers test for null.
 */
public class JSONParser2 {
    private static final String TAG = "JSONParser2";
    static final int TIMEOUT_MS = 30000;

    public JSONParser2(Context context) {
    }

    public JSONObject getJSONFromUrl(String url, int method, Object params) {
        try {
            return new JSONObject(get(url));
        } catch (Exception e) {
            Logcat.e(TAG, "getJSONFromUrl: " + e);
            return null;
        }
    }

    public JSONArray getJSONArrayFromUrl(String url, int method, Object params) {
        try {
            return new JSONArray(get(url));
        } catch (Exception e) {
            Logcat.e(TAG, "getJSONArrayFromUrl: " + e);
            return null;
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
