/*
 * Runs a started foreground service that keeps an ongoing notification on screen, titled with the
 * stored agency name or, if none is stored, the app name. The static startService and stopService
 * helpers start and stop it with an explicit intent. onStartCommand builds the notification, which
 * opens MainActivity when tapped, and returns START_STICKY so the system recreates the service if
 * it kills it. Binding is not offered, as onBind returns null.
 */
package com.norradex.karcli.cliente.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.norradex.karcli.cliente.R;
import com.norradex.karcli.cliente.activity.MainActivity;
import com.norradex.karcli.cliente.helper.AppConstant;
import com.norradex.karcli.cliente.helper.NotificationHelper;

public class UpdateRequestService extends Service {
    protected static final String TAG = "UpdateRequestService";

    public static void startService(Context ctx){
        Intent startServiceIntent = new Intent(ctx, UpdateRequestService.class);
        ctx.startService(startServiceIntent);
    }
    public static void stopService(Context ctx){
        Intent stopServiceIntent = new Intent(ctx, UpdateRequestService.class);
        ctx.stopService(stopServiceIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent=PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        SharedPreferences prefs_main = PreferenceManager.getDefaultSharedPreferences(this);
        String agencyName = prefs_main.getString(AppConstant.PREF_AGENCY, getString(R.string.app_name));
        // CREO EL CANAL EN CASO DE QUE MI VERSION DE ANDROID LO REQUIERA
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NotificationHelper.createChannel(this) : "";
        // The later setContentIntent(pendingIntent) overrides the earlier null, since the last
        // call on the builder wins.
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(agencyName)
                .setTicker(agencyName)
                .setContentText(getString(R.string.update_notification))
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setSound(alarmSound)
                .setContentIntent(null)
                .setOngoing(true)
                .setContentIntent(pendingIntent).build();
        // Each start command posts the notification again under the same id 999, so it replaces
        // the previous one rather than adding a second.
        startForeground(999, notification);
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
