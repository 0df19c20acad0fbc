/*
 * Fetches a URL with a plain GET and returns the body as text, or parsed into a JSON object by
 * getJSON. Failures are reported as null plus a log line rather than thrown.
 */
package com.norradex.karcli.cliente.helper;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class ServerGet {

    private static final String TAG = "ServerGet";

    /**
     * The limit is applied separately to connecting and to each blocking read, so a slow response
     * can take longer than this in total.
     */
    private static final int TIMEOUT = 10* 1000; //10 seconds

    public static String getStr(String urlString) {
        HttpURLConnection urlConnection = null;
        try{
            urlConnection = (HttpURLConnection) (new URL(urlString).openConnection());
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-length", "0");
            urlConnection.setUseCaches(false);
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);
            urlConnection.connect();

            int status = urlConnection.getResponseCode();

            // Only 200 and 201 produce a body; any other status falls through to the null return
            // after the finally block disconnects.
            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Each line gets a trailing newline, so non-empty text always ends with
                        // "\n".
                        sb.append(line+"\n");
                    }
                    br.close();
                    return sb.toString();
            }

        }
        catch(MalformedURLException ex){
            Log.e(TAG, "getJSON: " + ex.getMessage());
        } catch (IOException ex) {
            Log.e(TAG, "getJSON: " + ex.getMessage());
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception ex) {
                    Log.e(TAG, "getJSON: " + ex.getMessage());
                }
            }
        }

        return null;
    }

    public static JSONObject getJSON(String url) {
        try {
            // Any exception from fetching or parsing is logged and turned into null.
            return new JSONObject(getStr(url));
        } catch (Exception ex) {
            Log.e(TAG, "getJSON: " + ex.getMessage());
            return null;
        }
    }
}
