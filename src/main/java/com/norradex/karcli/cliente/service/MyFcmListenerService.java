/*
 * Decides for each incoming Firebase Cloud Messaging data message whether to apply it on the spot
 * or to pull pending notifications from the server instead. A push is applied in place only when
 * no fetch is already running, its action is not "get-from-db", and its
 * "id_push_notification_last" equals the last push id stored in default shared preferences. Each
 * push applied this way stores its own "id_push_notification", so the next push is checked against
 * it and pushes are handled in order.
 */
package com.norradex.karcli.cliente.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norradex.karcli.cliente.helper.AppConstant;
import com.norradex.karcli.cliente.helper.LogHelper;
import com.norradex.karcli.cliente.helper.NotificationHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "MyFcmListenerService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        LogHelper.getInstance(this).logInfo(TAG, "onMessageReceived", "From: " + remoteMessage.getFrom() + " Action: " + data.get("action"));

        SharedPreferences prefs_main = PreferenceManager.getDefaultSharedPreferences(this);
        // A message without the key leaves pn_last at 0, so it is only handled in place if the
        // stored id is also 0.
        long pn_last = 0;
        if(data.get("id_push_notification_last") != null){
            pn_last = Long.valueOf(data.get("id_push_notification_last"));
        }
        // For example, with 41 stored, a push carrying last 41 and id 42 is processed now and
        // stores 42, while a push carrying last 40 falls through to a server fetch.
        long last_push_id = prefs_main.getLong(AppConstant.PREF_PUSH_NOTIFICATION_LAST_ID, AppConstant.PUSH_NOTIFICATION_LAST_ID_DEFAULT);
        // SI NO ESTOY GETEANDO NOTIFICACIONES, Y TAMPOCO ES UN MENSAJE PARA OBTENER DE LA DB
        // Y EL ULTIMO PUSH ID INFORMADO COINCIDE CON EL ULTIMO GUARDADO
        if(!NotificationHelper.isGettingNotifications() && !data.get("action").equals("get-from-db") && pn_last == last_push_id){
            LogHelper.getInstance(this).logInfo(TAG, "onMessageReceived", "Process Immediately");
            // ACTUALIZO EL ULTIMO ID DE PUSH
            prefs_main.edit().putLong(AppConstant.PREF_PUSH_NOTIFICATION_LAST_ID, Long.valueOf(data.get("id_push_notification"))).apply();

            // PROCESO LA NOTIFICACION
            NotificationHelper.processMessage(this, prefs_main, data);

            // The acknowledgement uses the same id that was just stored, and only after
            // processMessage has run.
            NotificationHelper.informReceived(this, prefs_main, Long.valueOf(data.get("id_push_notification")));
        }else{
            LogHelper.getInstance(this).logInfo(TAG, "onMessageReceived", "Get Notifications from Server");
            // On this path the payload of this message is not processed; only the server fetch
            // runs.
            NotificationHelper.getNotificationsFromServer(this);
        }
    }
}
