/*
 * Queues form-encoded POST requests in a local database and sends them in stored order whenever
 * the network is up. post encodes the parameters and stores a PostItem through PostDbHelper. If a
 * network is connected, it then calls postAllPendings, which sends the items one by one and
 * deletes each one the server accepts with 200. Items that fail stay stored, so a request made
 * offline is retried by the next post or by an explicit postAllPendings call. All network work
 * here blocks, so callers run it from background tasks such as PostAsync.
 */
package com.norradex.karcli.cliente.helper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.norradex.karcli.cliente.db.PostDbHelper;
import com.norradex.karcli.cliente.db.PostItem;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServerPost {

    private static final String TAG = "ServerPost";

    /**
     * Runs one queued post from an Activity without keeping that Activity alive: the WeakReference
     * lets it be collected, and the task does nothing if the Activity is gone or finishing when
     * the background step starts.
     */
    public static class PostAsync extends AsyncTask<Void, Void, Void> {
        private WeakReference<Activity> activityReference;
        private String url;
        private HashMap<String, String> parameters;

        public PostAsync(Activity context, String url, HashMap<String, String> parameters) {
            activityReference = new WeakReference<>(context);
            this.url = url;
            this.parameters = parameters;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Activity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) return null; // The activity is not available anymore
            // url is resolved to a full address through AppConstantHost before it is stored.
            String host = AppConstantHost.getHost(activity, url);
            ServerPost.post(activity, host, parameters);
            return null;
        }
    }

    /**
     * Java picks this overload for Activity and other ContextWrapper arguments because it is the
     * more specific type; its body matches the Context version. It returns true only when this
     * item and everything queued before it have been sent.
     */
    public static boolean post( ContextWrapper context, String requestURL, Map<String, String> parameters) {
        try {
            String params = getPostDataString(parameters);
            Log.d(TAG,"post with params: " +params);
            return storeAndPost(context, requestURL, params, isNetworkAvailable(context));
        } catch (UnsupportedEncodingException e) {
            LogHelper.getInstance(context).logError(TAG, "post", e);
            return false;
        }
    }

    public static boolean post( Context context, String requestURL, Map<String, String> parameters) {
        try {
            String params = getPostDataString(parameters);
            Log.d(TAG,"post with params: " +params);
            return storeAndPost(context, requestURL, params, isNetworkAvailable(context));
        } catch (UnsupportedEncodingException e) {
            LogHelper.getInstance(context).logError(TAG, "post", e);
            return false;
        }
    }

    /**
     * The item is stored before any send attempt, so it survives a failure or an offline state;
     * with no connection it stays queued and false is returned.
     */
    private static boolean storeAndPost( Context context, String requestURL, String dataString, boolean connected) {
        PostDbHelper postDbHelper= new PostDbHelper(context);
        PostItem postItem= new PostItem();
        postItem.setUrl(requestURL);
        postItem.setDataString(dataString);
        postDbHelper.addItem(postItem);
        if (connected) {
            return postAllPendings(context) == 0;
        }
        return false;
    }

    private static boolean isNetworkAvailable( Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns how many stored items are still unsent, and stops at the first non-200 result to
     * keep the order. For example, with three items where the second gets 500, the first is
     * deleted, the loop breaks and 2 is returned. Because the method is synchronized on the class,
     * concurrent flushes run one at a time instead of sending the same rows twice.
     */
    public static synchronized int postAllPendings( Context context) {
        PostDbHelper postDbHelper= new PostDbHelper(context);
        List<PostItem> list = postDbHelper.getAll();

        int res= list.size();

        PostItem post;
        for (Iterator<PostItem> it = list.iterator(); it.hasNext();) {
            post = it.next();
            int code;
            // Items for this URL are deleted without any network call and counted as sent.
            if (post.getUrl().equals(AppConstant.URLCODE_FINISH_NEWTRIPACTIVITY)) {
                // Faked OK response
                code = 200;
            }  else {
                code = performPostCall(post.getUrl(), post.getDataString());
            }
            if (code == 200) {
                res--;
                postDbHelper.delete(post.getId());
            } else {
                break;
            }
        }

        Log.d(TAG, "postAllPending returns: "+ res);
        return res;
    }

    /**
     * Returns the HTTP status, or -1 when the request fails before a status is read, as with a bad
     * URL or no connection. Any non-200 value makes postAllPendings stop.
     */
    private static int performPostCall(String requestURL, String postData) {
        Log.d(TAG,"Perform Post: " +requestURL);
        Log.d(TAG,"Call with params: " +postData);

        int responseCode= -1;
        HttpURLConnection conn= null;

        try {
            URL url = new URL(requestURL);
            conn= (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(postData.getBytes().length);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            //setup send
            OutputStream os = new BufferedOutputStream(conn.getOutputStream());
            os.write(postData.getBytes());
            //clean up
            os.flush();
            os.close();

            responseCode = conn.getResponseCode();

            Log.d(TAG, "responseCode: "+responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                StringBuilder response= new StringBuilder("");
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }

                Log.d(TAG, "response: "+ response.toString());
            }
        } catch (Exception ex) {
            Log.e(TAG, "performPostCall: " + ex.getMessage());
        } finally {
            // Releases the socket and both streams, also when sending failed midway.
            if (conn != null) conn.disconnect();
        }

        return responseCode;
    }

    /**
     * Null params give an empty body. Pairs are joined by '&' in map iteration order, with keys
     * and values UTF-8 URL-encoded, so a space becomes '+'.
     */
    private static String getPostDataString(Map<String, String> params) throws UnsupportedEncodingException{
        StringBuilder result = new StringBuilder("");

        if (params != null) {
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
        }
        return result.toString();
    }
}
