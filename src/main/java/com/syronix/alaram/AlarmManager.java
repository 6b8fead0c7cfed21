/*
 * Broadcast receiver for stop-arrival alarms. The alarm intent carries a JSON object whose route
 * stop id drives a request for arrival times, and the result is formatted into a reminder message.
 * If the app is in the background, the reminder becomes a notification whose tap and Dismiss
 * action both go to NotificationAction. In the foreground it is broadcast with action "testing"
 * and ConstantData.isSnooze is set. In both cases the device vibrates for two seconds and a
 * notification ringtone plays two seconds later.
 */
package com.syronix.alaram;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.common.ConstantData;
import com.syronix.service.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Set;

public class AlarmManager extends BroadcastReceiver {
    /**
     * Log tag; each message has a numbered prefix (1- to 10-) that marks which step logged it.
     */
    private final String RideBG = "RideBGAlert";
    JSONObject jsonObject;
    /**
     * Default title; it is overwritten with the matching stop's description during parsing and
     * keeps that value on this receiver instance.
     */
    String notificationTitle = "TransitCo Stop Alert";
    NotificationManager mNotificationManager = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(RideBG, "1-notification receive success");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {

                // Only the alarm key is parsed; every other extra is just logged. If the payload
                // is malformed or lacks a route stop id, the error is logged and no request is
                // made.
                if (key.equalsIgnoreCase(ConstantData.KEY_alaramIntentKey)) {
                    try {
                        // Stored in the field because the response callback later forwards it as
                        // the KEY_alaramIntentKeyOfJSON extra.
                        jsonObject = new JSONObject(extras.getString(key));

                        getAlertStopArrivalTimes(context, jsonObject.getString(ConstantData.KEY_routeStopID));
                        Log.d(RideBG, "2-" + jsonObject.toString());
                    } catch (Exception e) {
                        Log.e(RideBG, "3-" + e.toString());
                    }
                }
                Log.d(RideBG, "9-[" + key + "=" + extras.get(key) + "]");
            }
        }
    }

    /**
     * This method sends the notification
     */
    void sendNotification(Context context, String message, String stopsAlertJsonArray, String clickNotificationIntent) {
        // Builds two broadcast PendingIntents to NotificationAction with identical extras, one for
        // the Dismiss action and one for tapping the notification. It then posts through the
        // private overload below.
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, LandingActivity.class);
        intent.putExtra(ConstantData.KEY_IS_FROM_NOTIFICATION, "true");

        int color = context.getResources().getColor(android.R.color.transparent);
        ConstantData.setUnreadNotification(context, true);

        // sending broadcast update to the landing activity for update message icon
        Intent PassIntent = new Intent(Intent.ACTION_MAIN);
        PassIntent.putExtra(Utils.KEY_NOTIFICATION_TITLE, "Title");
        PassIntent.putExtra(Utils.KEY_NOTIFICATION_MSG, "subMsg");
        context.sendBroadcast(PassIntent);

        // The millisecond clock truncated to int serves as both the notification id and the
        // dismiss request code, so NotificationAction can cancel exactly this notification.
        int notificationId = (int) System.currentTimeMillis();
        Intent intentSnooze = new Intent(context, NotificationAction.class);
        intentSnooze.putExtra("notificationId", notificationId);
        intentSnooze.putExtra(ConstantData.KEY_alaramIntentKey, stopsAlertJsonArray);
        intentSnooze.putExtra(ConstantData.KEY_alaramIntentKeyOfJSON, clickNotificationIntent);
        PendingIntent dismissIntent = PendingIntent.getBroadcast(context, notificationId, intentSnooze, 0);

        Intent intentSnoozeClick = new Intent(context, NotificationAction.class);
        intentSnoozeClick.putExtra("notificationId", notificationId);
        intentSnoozeClick.putExtra(ConstantData.KEY_alaramIntentKey, stopsAlertJsonArray);
        intentSnoozeClick.putExtra(ConstantData.KEY_alaramIntentKeyOfJSON, clickNotificationIntent);
        // Its request code is read separately, but both intents carry the same notificationId
        // extra, so either path cancels the same notification.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intentSnoozeClick, 0);

        sendNotification(context, contentIntent, dismissIntent, color, message, notificationId);
    }

    public void getAlertStopArrivalTimes(final Context context, final String stopId) {
        try {
            // The URL is built from the selected agency's web address, the stop id and the API
            // key; with no selected agency this throws and is logged below as an api call error.
            String url = String.format("%s/Services/jsonprelay.svc/GetAlertStopArrivalTimes?routeStopIds=%s&ApiKey=%s",
                    ConstantData.GetUrlWithWWWAndHttp(ConstantData.getSelectedAgency(context).getWebAddress()), stopId, ConstantData.getApiKey(context));

            AQuery aQuery = new AQuery(context);
            aQuery.ajax(url, JSONArray.class, new AjaxCallback<JSONArray>() {
                @Override
                public void callback(String url, JSONArray jsonArray, AjaxStatus status) {
                    super.callback(url, jsonArray, status);

                    // A "transform error" status is treated as an empty result, so the alert still
                    // fires, with an empty message.
                    if (status.getMessage().equalsIgnoreCase("transform error")) {
                        Log.e(RideBG, "4-" + status.getMessage());
                        jsonArray = new JSONArray();
                    }

                    if (jsonArray != null) {

                        String message = "";
                        try {
                            // Each route group adds a line "Description - times". For example,
                            // group "Blue" containing the alarmed stop "Main St", with time Texts
                            // "Due" and "", gives "Reminder for Main St\nBlue - Due, <formatted
                            // Time>".
                            if (jsonArray.length() > 0) {

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    String stopsDescription = jsonObject.getString("Description");
                                    JSONArray stopObjectArray = jsonObject.getJSONArray("Stops");
                                    if (stopObjectArray.length() > 0) {
                                        // Times from every stop in this route group build up into
                                        // one comma-separated string.
                                        String stopValue = "";

                                        for (int j = 0; j < stopObjectArray.length(); j++) {
                                            JSONObject timeEtaObject = stopObjectArray.getJSONObject(j);

                                            JSONArray timesArray = timeEtaObject.getJSONArray("Times");

                                            // Scans the group's stops for the alarmed route stop
                                            // id to set the title; the "Reminder for" line is
                                            // added only while message is still empty.
                                            for (int k = 0; k < stopObjectArray.length(); k++) {
                                                JSONObject stopJson = stopObjectArray.getJSONObject(k);
                                                // Finding the title of notification
                                                if (stopJson.getString("RouteStopId").equalsIgnoreCase(stopId)) {
                                                    notificationTitle = stopJson.getString("Description");
                                                    if (message.isEmpty())
                                                        message = "Reminder for " + notificationTitle;
                                                }
                                            }

                                            for (int k = 0; k < timesArray.length(); k++) {
                                                JSONObject timeJson = timesArray.getJSONObject(k);
                                                // A non-empty Text note is preferred; otherwise the
                                                // raw Time is formatted for display.
                                                String strNote = ConstantData.Removenullfromstring(timeJson.getString("Text"));

                                                if (strNote.length() > 0) {
                                                    stopValue = stopValue + (stopValue.length() > 0 ? ", " : "") + strNote;
                                                } else {
                                                    stopValue = stopValue + (stopValue.length() > 0 ? ", " : "") + ConstantData.getDateFromJsonForNotification(timeJson.getString("Time"));
                                                }
                                            }
                                        }
                                        // The newline and the " - " separator appear only when
                                        // text exists before or after them.
                                        message = message + (message.length() > 0 ? "\n" : "") + stopsDescription + (stopValue.length() > 0 ? " - " : "") + stopValue;
                                    }
                                }
                            }

                            Log.d(RideBG, "5-stop alert message " + message);
                            if (ConstantData.isAppIsInBackground(context)) {
                                // jsonObject here is the field holding the alarm payload, not the
                                // loop variable, which is out of scope at this point.
                                sendNotification(context, message, jsonArray.toString(), jsonObject.toString());
                            } else {
                                // Foreground path: instead of posting a notification, it sends the
                                // same payloads in a broadcast for a running screen to pick up.
                                ConstantData.isSnooze = true;
                                Intent localIntent = new Intent("testing");
                                localIntent.putExtra("notificationId", (int) System.currentTimeMillis());
                                localIntent.putExtra(ConstantData.KEY_alaramIntentKey, jsonArray.toString());
                                localIntent.putExtra(ConstantData.KEY_alaramIntentKeyOfJSON, jsonObject.toString());
                                context.sendBroadcast(localIntent);
                            }

                            try {
                                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                // Vibrate for 2 seconds
                                v.vibrate(2000);
                            } catch (Exception ex) {
                                Log.e(RideBG, "6-Vibrate Error-->>" + ex.toString());
                            }

                            // Handler() binds to the current thread's looper; the ringtone is
                            // delayed two seconds so it plays after the vibration.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {

                                    try {
                                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                        Ringtone r = RingtoneManager.getRingtone(context, notification);
                                        r.play();
                                    } catch (Exception e) {
                                        Log.e(RideBG, "7-Handler Error-->>" + e.toString());
                                    }

                                }
                            }, 2000);
                        } catch (Exception e) {
                            Log.e(RideBG, "8-parsing error : " + e.getMessage());
                        }
                    } else {
                        Log.d(RideBG, "9-json null " + status.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(RideBG, "10-api call error " + e.getMessage());
        }
    }

    /**
     * Oreo and later register the RideStopAlert channel with the default notification sound.
     * Nougat sets the sound on the compat builder directly. Older releases use the platform
     * builder, which also shows the app name as content text.
     */
    private void sendNotification(Context context, PendingIntent contentIntent, PendingIntent dismissIntent, int color, String message, int notificationId) {

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String channelId = "RideStopAlert";
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Re-creating an existing channel id does not override settings the user has
                // already changed.
                NotificationChannel mChannel = new NotificationChannel(channelId, "TransitCo", NotificationManager.IMPORTANCE_DEFAULT);
                AudioAttributes att = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                mChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, att);
                mNotificationManager.createNotificationChannel(mChannel);
            } else {
                mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            }

            mBuilder.setAutoCancel(true);
            mBuilder.setSmallIcon(R.drawable.logo);
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText("" + message));
            mBuilder.setColor(color);
            // Uses the title field set during parsing, or the default title if no stop matched.
            mBuilder.setContentTitle(notificationTitle);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.addAction(R.mipmap.ic_delete, "Dismiss", dismissIntent);
            mNotificationManager.notify(notificationId, mBuilder.build());

            Log.i("TTS", "played...");

        } else {
            Notification.Builder builder =
                    new Notification.Builder(context)
                            .setAutoCancel(true)
                            .setContentTitle(notificationTitle)
                            .setContentText(context.getString(R.string.app_name))
                            .setSmallIcon(R.drawable.logo)
                            .setContentIntent(contentIntent)
                            .setColor(color)
                            .addAction(R.mipmap.ic_delete, "Dismiss", dismissIntent)
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .setStyle(new Notification.BigTextStyle().bigText("" + message))
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            mNotificationManager.notify(notificationId, builder.build());
        }
    }
}
