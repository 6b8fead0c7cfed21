/*
 * Turns incoming Firebase messages into a local announcement notification, but only when a
 * selected agency exists and has push notifications enabled. The text comes from the message's
 * notification payload, or from its data map under "body" and "title" when that payload is absent.
 * Before notifying, it marks notifications as unread in ConstantData and broadcasts ACTION_MAIN
 * with the message. The notification always uses id 1000, so a new announcement replaces the
 * previous one. Tapping it opens LandingActivity flagged as coming from a notification.
 */
package com.syronix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syronix.common.ConstantData;
import com.syronix.service.Utils;

/**
 * A {@link FirebaseMessagingService} subclass for handling asynchronous message received
 * events.
 */
public class MyGcmListenerService extends FirebaseMessagingService {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Nothing happens when no agency is selected; the nested check then reads that agency's
        // push setting.
        if (ConstantData.getSelectedAgency(MyGcmListenerService.this) != null) {
            if(ConstantData.getSelectedAgency(MyGcmListenerService.this).isHasPushNotifications()){
                String message = null;
                String subMsg = null;
                try {
                    // getNotification() returns null for data-only messages, so the resulting
                    // exception sends control to the catch, which reads the data map instead.
                    message = remoteMessage.getNotification().getBody();
                    subMsg = remoteMessage.getNotification().getTitle();
                } catch (Exception e) {
                    Log.e("database--error",e.toString());
                    message = remoteMessage.getData().get("body");
                    subMsg = remoteMessage.getData().get("title");
                }

                // Only the title is defaulted to empty; the body goes through "" + message
                // concatenation below.
                if (subMsg == null) {
                    subMsg = "";
                }
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Intent intent = new Intent(this, LandingActivity.class);
                intent.putExtra(ConstantData.KEY_IS_FROM_NOTIFICATION, "true");

                // The request code is the current time truncated to int, so each message gets its
                // own PendingIntent; FLAG_IMMUTABLE keeps its extras fixed.
                PendingIntent contentIntent = PendingIntent.getActivity(this,(int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
                int color = getResources().getColor(android.R.color.transparent);
                ConstantData.setUnreadNotification(MyGcmListenerService.this, true);

                // sending broadcast update to the landing activity for update message icon
                Intent PassIntent = new Intent(Intent.ACTION_MAIN);
                PassIntent.putExtra(Utils.KEY_NOTIFICATION_TITLE, "Announcements");
                PassIntent.putExtra(Utils.KEY_NOTIFICATION_MSG, message);
                sendBroadcast(PassIntent);

                // Pre-Lollipop devices use the compat builder; later ones use the platform
                // builder, which also adds a channel on Oreo and above.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                    // The later setSound(null) in this chain overrides the default notification
                    // sound set before it.
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.notification_logo)
                            .setContentTitle(subMsg)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText("" + message)).setAutoCancel(true)
                            .setContentText("" + message).setColor(color)
                            .setContentIntent(contentIntent).setSound(null).setAutoCancel(true);
                    mBuilder.setNumber(2);
                    mNotificationManager.notify(1000, mBuilder.build());

                } else {
                    Notification.Builder mBuilder = new Notification.Builder(
                            this).setAutoCancel(true).setContentTitle(subMsg)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setContentText("" + message)
                            .setSmallIcon(R.drawable.notification_logo)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_logo))
                            .setNumber(3).setContentIntent(contentIntent)
                            .setColor(color)
                            .setSound(null)
                            .setAutoCancel(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Re-creating a channel that already exists leaves it unchanged, so this
                        // can run on every message; the id must match the one passed to
                        // setChannelId.
                        mNotificationManager.createNotificationChannel(new NotificationChannel("Announcements", "Announcements", NotificationManager.IMPORTANCE_DEFAULT));
                        mBuilder.setChannelId("Announcements");
                    }
                    // The fixed id 1000 replaces any earlier announcement instead of stacking a
                    // new one.
                    mNotificationManager.notify(1000, mBuilder.build());

                }
            }
        }
    }
}
