/*
 * Sends form-encoded HTTP POST requests and parses the reply as JSON, either synchronously or on a
 * new thread that reports back through PostCallback. The threaded performPost only wraps the
 * synchronous one: it runs it off the caller's thread, logs any IOException through LogHelper, and
 * hands either the result or the exception to the callback. Parameters are URL-encoded by
 * getPostDataString before the request body is built.
 */
package com.norradex.karcli.cliente.helper;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerDirectPost {

    private static final String TAG = "ServerDirectPost";

    /**
     * The callback runs on the new worker thread, not on the caller's thread, so any UI work
     * inside it needs its own hand-off. A non-200 reply or a body that isn't JSON reaches
     * onSuccess as null, because the synchronous call returns null in those cases instead of
     * throwing.
     */
    public static void performPost(final String requestURL, final HashMap<String, String> postDataParams, final Context context, final PostCallback callback) throws IOException, JSONException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject res = performPost(requestURL, postDataParams, context);
                    callback.onSuccess(res);
                } catch (IOException e) {
                    LogHelper.getInstance(context).logError(TAG, "performPost", e);
                    callback.onError(e);
                }

            }
        }).start();
    }

    public static JSONObject performPost(String requestURL, Map<String, String> postDataParams, Context context) throws IOException {
        String postData = getPostDataString(postDataParams);

        Log.d(TAG,"Perform Post: " +requestURL);
        Log.d(TAG,"Call with params: " +postData);
        URL url = new URL(requestURL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        // URLEncoder output is plain ASCII, so the byte count equals the character count and
        // matches the body written below.
        conn.setFixedLengthStreamingMode(postData.getBytes().length);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        //setup send
        OutputStream os = new BufferedOutputStream(conn.getOutputStream());
        os.write(postData.getBytes());
        //clean up
        os.flush();
        os.close();

        // Reading the response code completes the exchange, and it happens only after the whole
        // fixed-length body has been written and the stream closed.
        int responseCode = conn.getResponseCode();

        Log.d(TAG, "responseCode: " + responseCode);

        if (responseCode == HttpURLConnection.HTTP_OK) {
            String line;
            StringBuilder response= new StringBuilder("");
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Lines are joined with no separator, so any newlines in the body are dropped before
            // parsing.
            while ((line = br.readLine()) != null) {
                response.append(line);
            }
            br.close();
            conn.disconnect();

            Log.d(TAG, "response: " + response);

            try {
                return new JSONObject(response.toString());
            } catch (JSONException e) {
                LogHelper.getInstance(context).logError(TAG, "performPost", e);
                LogHelper.getInstance(context).logError(TAG, "performPost - response: ", response.toString());
            }
        }
        conn.disconnect();
        return null;
    }

    /**
     * Builds key=value pairs joined by '&' in the map's iteration order, so {a: "x y"} gives
     * "a=x+y". params must be non-null, or entrySet throws NullPointerException.
     */
    private static String getPostDataString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    interface PostCallback {
        void onSuccess(JSONObject response);
        void onError(Exception e);
    }
}
