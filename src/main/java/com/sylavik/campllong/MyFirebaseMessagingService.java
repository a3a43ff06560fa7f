/*
 * Turns each incoming data message into a single system notification that opens
 * AndroidXMLParsingActivity when tapped, and sets the launcher badge to 1.
 */
package com.sylavik.campllong;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The body text comes from the "titol" data key; if that key is missing, msg is null and
        // the notification shows only a title.
        String msg = remoteMessage.getData().get("titol");

        String titol=CommonUtilities.TITOL_NOTIFICACIONS;
        // A "title" key overrides the default from CommonUtilities.TITOL_NOTIFICACIONS.
        if (remoteMessage.getData().containsKey("title")) {
            titol = remoteMessage.getData().get("title");
        }

        sendNotification(titol,msg);
    }

    /**
     * Creem i mostrem la notificació
     *
     * @param titol Títol
     * @param msg Missatge
     */
    private void sendNotification(String titol, String msg) {
        Intent intent = new Intent(this, AndroidXMLParsingActivity.class);
        // Request code 0 and no extras mean every notification reuses the same PendingIntent;
        // FLAG_IMMUTABLE is applied from API 23 (M) on.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibrate pattern is wait 1000 ms, vibrate 1000 ms, pause 1000 ms; from Android 8 the
        // channel's settings take the place of these per-notification ones.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)

                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(titol)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setVibrate(new long[] { 1000, 1000, 1000})
                        .setLights(Color.BLUE, 1, 1)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Desde Android Oreo, necessitem un canal per a la notificacio
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its importance or sound,
            // so repeating this per message keeps the first settings.
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The badge is set to 1, not incremented, so it shows 1 however many messages arrive.
        ShortcutBadger.applyCount(getApplicationContext(), 1);

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

}
