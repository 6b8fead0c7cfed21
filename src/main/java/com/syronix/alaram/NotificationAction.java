/*
 * Handles both the tap and the Dismiss action of a stop-alert notification. It cancels the
 * notification by the id carried in the intent. When an alarm payload is present, it also sets
 * ConstantData.isSnooze and opens LandingActivity with both JSON extras.
 */
package com.syronix.alaram;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syronix.LandingActivity;
import com.syronix.common.ConstantData;

public class NotificationAction  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        int notificationId = intent.getIntExtra("notificationId", 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
        String intentJSON = intent.getStringExtra(ConstantData.KEY_alaramIntentKey);
        String intentJSonOfJSON = intent.getStringExtra(ConstantData.KEY_alaramIntentKeyOfJSON);

        // A missing or empty payload only cancels the notification; NEW_TASK is needed because the
        // activity is started from a receiver context.
        if (intentJSON != null && !intentJSON.equalsIgnoreCase("")) {
            try {

                ConstantData.isSnooze = true;
                Intent i = new Intent(context, LandingActivity.class);
                i.putExtra(ConstantData.KEY_alaramIntentKey, intentJSON);
                i.putExtra(ConstantData.KEY_alaramIntentKeyOfJSON, intentJSonOfJSON);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } catch (Exception ex) {
                Log.e("notification exception", ex.toString());
            }
        }
    }

}
